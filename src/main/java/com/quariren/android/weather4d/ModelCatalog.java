/*
 * Holds the forecast models the app can offer as a tree of named groups, where each group has its
 * own models and may hold nested subgroups. The constructor fills that tree once. It parses
 * catalog.json from external storage with Gson, or, when opening or parsing throws, builds a fixed
 * default tree in code. getModelCatalog hands out one shared instance, created on its first call,
 * and getCatalog exposes that instance's tree. findModel walks the tree by model name, and
 * Model.getShortUserParameter maps a parameter code to its short label by position in parallel
 * lists.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Owns one Catalog, assigned only in the constructor. Callers of getCatalog still receive the live
 * object, not a copy.
 */
public class ModelCatalog {
	/**
	 * Root of the tree and the type Gson maps catalog.json onto. Its field names, and those of the
	 * nested types, must match the JSON keys for values to be read.
	 */
	public class Catalog {
		/**
		 * Top-level groups in the order they were added. The built-in catalog puts two here: the
		 * atmospheric group first, then the oceanic group.
		 */
		public ArrayList<GroupModels> groups = new ArrayList<GroupModels>();
		/**
		 * The built-in catalog sets this to "0". A parsed file supplies its own value, or leaves
		 * it unset when the key is absent.
		 */
		String version;
	}
	
	/**
	 * One node of the tree. A group can hold models directly and also further groups, and
	 * findModel checks its own models before descending into its subgroups.
	 */
	public class GroupModels {
		public String name;
		public ArrayList<Model> models = new ArrayList<Model>();
		public ArrayList<GroupModels> groups = new ArrayList<GroupModels>();
		/**
		 * Appends at the end, so models keep insertion order. Duplicate names are accepted, and
		 * findModel then returns whichever it reaches first.
		 */
		public void addModel(Model model) {
			models.add(model);
		}
	}
	
	/**
	 * One forecast source: covered area, grid step, forecast length and step, download URL,
	 * display texts, and three parallel parameter lists.
	 */
	public class Model {
		public String name;
		public String url;
		/**
		 * Bounds of the covered box in degrees. The global entries use -90 to 90 and -180 to 180,
		 * and a box east of the meridian uses positive longitudes, as in 158.5 to 171.5.
		 */
		double latMin, latMax, lonMin, lonMax;
		/**
		 * Grid spacing in degrees, the same figure the grid text shows, for example 0.25 beside
		 * "0.25° x 0.25°".
		 */
		float gridStep;
		/**
		 * Display texts stored as given. timespanStr and timeStepStr are written by hand beside
		 * the numbers, not derived from them.
		 */
		String description, type, runsTime, runsAvailability, timespanStr, timeStepStr;
		String grid, urlOfProvider;
		/**
		 * In the built-in data timespan is in hours and timeStep in minutes, as the paired texts
		 * show. The first model has 240 beside "10 days" (240 / 24 = 10) and 180 beside "3 hours"
		 * (180 / 60 = 3).
		 */
		int timespan, timeStep;
		/**
		 * Parallel lists: entry i of each list describes the same parameter as a short label, a
		 * longer label and a code. All three must keep the same length and order for
		 * getShortUserParameter to return the right label. A code can hold two names separated by
		 * a space, as "UGRD VGRD" does for wind.
		 */
		ArrayList<String> shortUserParameters = new ArrayList<String>(), userParameters = new ArrayList<String>(), codeParameters = new ArrayList<String>();
		/**
		 * Counts the elements before the first exact match of code in codeParameters, then returns
		 * the short label at that index. The loop consumes the matching element without counting
		 * it, so a match at position k leaves index at k. With codes {"UGRD VGRD", "GUST",
		 * "PRMSL"} and "PRMSL", index steps 0, 1, 2 and the third short label comes back. A code
		 * not in the list counts every element, leaving index equal to the size, and get then
		 * throws IndexOutOfBoundsException.
		 */
		String getShortUserParameter(String code) {
			Iterator<String> iterator = codeParameters.iterator();
			int index = 0;
			while(iterator.hasNext() && !iterator.next().contentEquals(code))
				index++;
			return shortUserParameters.get(index);
		}
	}

	private Context mContext;
	/**
	 * Shared instance, created lazily by getModelCatalog while it holds the class lock.
	 */
	private static ModelCatalog singletonCatalog = null;
	/**
	 * Never null once construction ends. The try path replaces a null parse result, and any
	 * exception, even one raised after parsing, leads to the catch, which assigns a new tree.
	 */
	private Catalog mCatalog;
	
	/**
	 * Does the file read and the whole tree build synchronously, so the first call to
	 * getModelCatalog pays that cost on the calling thread.
	 */
	public ModelCatalog(Context context) {
		mContext = context;
		Gson gson = new Gson();
		try {
			// The path is fixed: the Weather4D folder at the root of external storage, holding
			// catalog.json.
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

			File file = new File(extStorageDirectory + "/Weather4D/catalog.json");

			// A missing or unreadable file throws here, before anything is parsed, and control
			// goes straight to the built-in catalog.
			FileInputStream in = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(in);
			// The finally closes the stream even when Gson throws on malformed JSON, and that
			// exception still propagates to the outer catch.
			try {
				mCatalog = gson.fromJson(reader, Catalog.class);
			} finally {
				in.close();
			}
			// Gson returns null rather than throwing for an empty file. In that case the result is
			// an empty Catalog with no groups, not the built-in tree, and every findModel call
			// then returns null.
			if(mCatalog == null)
				mCatalog = new Catalog();

			// Any exception, such as a missing file or malformed JSON, lands in the catch below.
			// There it replaces whatever was parsed with the built-in catalog.
		} catch (Exception e) {
			// Built-in default catalog, used when catalog.json cannot be read
			mCatalog = new Catalog();
			mCatalog.version = "0";

			// The built-in tree has two top-level groups. This first one receives eight models
			// directly, then two subgroups, each filled below before it is attached.
			GroupModels gmodels = new GroupModels();
			gmodels.name = "Atmospheric models";
			// These three arrays are shared by all the model blocks below. A block that does not
			// assign them takes the values left by the last block that did. Each model copies them
			// into its own ArrayList, so editing one model's lists never reaches another's. Moving
			// or deleting a block that assigns them changes the parameters of every block after it
			// that does not.
			String [] shortUserParameters, userParameters, codeParameters;
			{
				Model model = new Model();
				model.name = "GFS";
				model.latMin = -90;
				model.latMax = 90;
				model.lonMin = -180;
				model.lonMax = 180;
				model.gridStep = 0.5f;
				// Eight parameters. The next two blocks do not assign the arrays, so they reuse
				// this set.
				shortUserParameters = new String [] {"WIND", "GUST", "PMSL", "TEMP", "TCC", "PACC", "SNOW", "CAPE"};
				userParameters = new String [] {"Wind at 10 m", "Gust", "Mean sea level pressure", "Temperature at 2 m", "Total cloud cover", "Precipitations", "Snow", "CAPE"};
				codeParameters = new String [] {"UGRD VGRD", "GUST", "PRMSL", "TMP", "TCDC", "APCP", "CSNOW", "CAPE"};
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/gfs";
				// 240 hours at 180-minute steps gives 240 * 60 / 180 = 80 intervals, matching "10
				// days" and "3 hours".
				model.timespan = 240;
				model.timeStep = 180;
				model.description = "This is the model usually found at many of the the free weather sources at the web, and backing up with data " +
						"from any of these other sources don&apos;t give you any new data. A god model for ocean forecasting, but be aware " +
						"that the wind is nearly always underestimated for coastal areas.";
				model.type = "Global Forecast System";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "05:00, 11:00, 17:00, 23:00 (UTC)";
				model.grid = "0.5° x 0.5°";
				model.timespanStr = "10 days";
				model.timeStepStr = "3 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "GFS025";
				model.latMin = -90;
				model.latMax = 90;
				model.lonMin = -180;
				model.lonMax = 180;
				model.gridStep = 0.25f;
				// Takes the same eight parameters through the arrays set in the block above. Grid
				// step and grid text are what set this model apart.
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/gfs";
				model.timespan = 240;
				model.timeStep = 180;
				model.description = "This is the model usually found at many of the the free weather sources at the web, and backing up with data " +
						"from any of these other sources don&apos;t give you any new data. A god model for ocean forecasting, but be aware " +
						"that the wind is nearly always underestimated for coastal areas.";
				model.type = "Global Forecast System";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "05:00, 11:00, 17:00, 23:00 (UTC)";
				model.grid = "0.25° x 0.25°";
				model.timespanStr = "10 days";
				model.timeStepStr = "3 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "NAM";
				model.latMin = 17;
				model.latMax = 57;
				model.lonMin = -145;
				model.lonMax = -65;
				model.gridStep = 0.1f;
				// Still the eight parameters from the first block, since no block since then has
				// reassigned the arrays. This block does not set type, so it stays null.
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/nam";
				// 84 hours with a 60-minute step.
				model.timespan = 84;
				model.timeStep = 60;
				model.description = "The North American Mesoscale Forecast System (NAM) is one of the primary vehicles by " +
						"which NCEP's Environmental Modeling Center provides mesoscale guidance to public and private sector meteorologists. " +
						"It is run four times daily at 00z, 06z, 12z, and 18z and consists of the following components:" +
						"\n\n" +
						"- The NOAA Environmental Modeling System (NEMS) version of the Non-Hydrostatic Multi-scale Model in B-grid (NMMB)" +
						"\n\n" +
						"- The NCEP regional Grid-Point Statistical Interpolation (GSI) analysis" +
						"\n\n" +
						"The NAM is initialized with a 12-h run of the NAM Data Assimilation System, which runs a sequence of four GSI " +
						"analyses and 3-h NEMS-NMMB forecasts using all available observations to provide a first guess to the NAM on-time analysis.";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "03:00, 11:00, 17:00, 23:00 (UTC)";
				model.grid = "0.1° x 0.1°";
				model.timespanStr = "84 hours";
				model.timeStepStr = "3 hrs except for wind: 1 hr for the first 36 hrs of forecasts";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "GEM";
				model.latMin = -90;
				model.latMax = 90;
				model.lonMin = -180;
				model.lonMax = 180;
				model.gridStep = 0.24f;
				// Five parameters, replacing the shared set. Gust, snow and CAPE from the earlier
				// set are not included.
				shortUserParameters = new String [] {"WIND", "PMSL", "TEMP", "TCC", "PRATE"};
				userParameters = new String [] {"Wind at 10 m", "Mean sea level pressure", "Temperature at 2 m", "Total cloud cover", "Precipitations"};
				codeParameters = new String [] {"UGRD VGRD", "PRMSL", "TMP", "TCDC", "APCP"};
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/gem";
				// 144 hours is 144 / 24 = 6 days, as timespanStr says.
				model.timespan = 144;
				model.timeStep = 180;
				model.description = "A good model to use instead, or in addition, to the \"usual\" GFS model " +
						"used almost everywhere at the web. Be aware that the wind is nearly always underestimated for coastal areas.";
				model.type = "Atmospheric GEM model";
				model.runsTime = "00:00, 12:00 (UTC)";
				model.runsAvailability = "05:30, 17:30 (UTC)";
				model.grid = "0.24° x 0.24°";
				model.timespanStr = "6 days";
				model.timeStepStr = "3 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "COAMPS Europe";
				model.latMin = 29;
				model.latMax = 66;
				model.lonMin = -15;
				model.lonMax = 45;
				model.gridStep = 0.2f;
				// Three parameters, used by this block alone, since the next block replaces them.
				shortUserParameters = new String [] {"WIND", "PMSL", "PRATE"};
				userParameters = new String [] {"Wind at 10 m",	"Mean sea level pressure", "Precipitations"};
				codeParameters = new String [] {"UGRD VGRD", "PRMSL", "APCP"};
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/coampsEuro";
				// 96 hours is 4 days, and 360 minutes is 6 hours; the other blocks with these
				// numbers read the same way.
				model.timespan = 96;
				model.timeStep = 360;
				model.description = "The models resolution is not good enough to capture small weather systems and coastal winds.";
				model.type = "Coupled ocean/atmospheric mesoscale prediction system";
				model.runsTime = "00:00, 12:00 (UTC)";
				model.runsAvailability = "03:45, 15:45 (UTC)";
				model.grid = "0.2° x 0.2°";
				model.timespanStr = "4 days";
				model.timeStepStr = "6 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "COAMPS West Atlantic";
				model.latMin = 20;
				model.latMax = 55;
				model.lonMin = -93;
				model.lonMax = -55;
				model.gridStep = 0.2f;
				// Two parameters. The two blocks after this one leave the arrays alone and so
				// inherit this pair.
				shortUserParameters = new String [] {"WIND", "PMSL"};
				userParameters = new String [] {"Wind at 10 m",	"Mean sea level pressure"};
				codeParameters = new String [] {"UGRD VGRD", "PRMSL"};
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/coampsWATL";
				model.timespan = 96;
				model.timeStep = 360;
				model.description = "The models resolution is not good enough to capture small weather systems and coastal winds.";
				model.type = "Coupled ocean/atmospheric mesoscale prediction system";
				model.runsTime = "00:00, 12:00 (UTC)";
				model.runsAvailability = "03:45, 15:45 (UTC)";
				model.grid = "0.2° x 0.2°";
				model.timespanStr = "4 days";
				model.timeStepStr = "6 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "COAMPS Central America";
				model.latMin = 0;
				model.latMax = 32;
				model.lonMin = -120;
				model.lonMax = -60;
				model.gridStep = 0.2f;
				// Inherits the two-parameter set from the block above.
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/coampsCAM";
				model.timespan = 96;
				model.timeStep = 360;
				model.description = "The models resolution is not good enough to capture small weather systems and coastal winds.";
				model.type = "Coupled ocean/atmospheric mesoscale prediction system";
				model.runsTime = "00:00, 12:00 (UTC)";
				model.runsAvailability = "05:30, 17:30 (UTC)";
				model.grid = "0.2° x 0.2°";
				model.timespanStr = "4 days";
				model.timeStepStr = "6 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "COAMPS East Pacific";
				model.latMin = 29;
				model.latMax = 60;
				model.lonMin = -160;
				model.lonMax = -114;
				model.gridStep = 0.2f;
				// Same two parameters again, still the last set assigned.
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/coampsCAM";
				model.timespan = 96;
				model.timeStep = 360;
				model.description = "The models resolution is not good enough to capture small weather systems and coastal winds.";
				model.type = "Coupled ocean/atmospheric mesoscale prediction system";
				model.runsTime = "00:00, 12:00 (UTC)";
				model.runsAvailability = "05:30, 17:30 (UTC)";
				model.grid = "0.2° x 0.2°";
				model.timespanStr = "4 days";
				model.timeStepStr = "6 hours";
				gmodels.addModel(model);
			}

			// Subgroup nested in the atmospheric group. findModel reaches its models only after
			// checking all eight direct models of that group.
			GroupModels wrfModels = new GroupModels();
			wrfModels.name = "WRF Models";
			{
				Model model = new Model();
				model.name = "WRF France";
				model.latMin = 41.0;
				model.latMax = 51.6f;
				model.lonMin = -6.0;
				model.lonMax = 10.0;
				model.gridStep = 0.04f;
				// Resets the arrays to an eight-parameter set that the six blocks after it in this
				// subgroup reuse.
				shortUserParameters = new String [] {"WIND", "GUST", "PMSL", "TEMP", "TCC", "PACC", "SNOW", "CAPE"};
				userParameters = new String [] {"Wind at 10 m", "Gust", "Mean sea level pressure", "Temperature at 2m", "Total cloud cover", "Precipitations", "Snow", "CAPE"};
				codeParameters = new String [] {"UGRD VGRD", "GUST", "PRMSL", "TMP", "TCDC", "APCP", "CSNOW", "CAPE"};
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/cep_euro";
				// 60 hours with a 60-minute step, so 60 intervals.
				model.timespan = 60;
				model.timeStep = 60;
				model.description = "This WRF forecast model is a high resolution local area model nested in the WRF Europe, " +
						"improving spatial and temporal resolution as well as the local effects (e.g. Venturi effect, breezes,...).";
				model.type = "WRF NMM model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "06:00, 12:00, 18:00, 00:00 (UTC)";
				model.grid = "0.04° x 0.04°";
				model.timespanStr = "60 hours";
				model.timeStepStr = "1 hour";
				wrfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "WRF Europe";
				model.latMin = 34.5;
				model.latMax = 59.5;
				model.lonMin = -12.0;
				model.lonMax = 20.0;
				model.gridStep = 0.10f;
				// Reuses the eight parameters set in the first block of this subgroup.
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/gcwf_euro";
				model.timespan = 96;
				model.timeStep = 60;
				model.description = "This WRF forecast model is a high resolution local area model nested in the GFS, " +
						"improving spatial and temporal resolution as well as the local effects (e.g. Venturi effect, breezes,...).";
				model.type = "WRF NMM model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "06:00, 12:00, 18:00, 00:00 (UTC)";
				model.grid = "0.1° x 0.1°";
				model.timespanStr = "96 hours";
				model.timeStepStr = "1 hour";
				wrfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "WRF Greece";
				model.latMin = 34.5;
				model.latMax = 42.0;
				model.lonMin = 18.0;
				model.lonMax = 33.0;
				model.gridStep = 0.10f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/gcwf_greece";
				model.timespan = 96;
				model.timeStep = 60;
				model.description = "This WRF forecast model is a high resolution local area model nested in the GFS, " +
						"improving spatial and temporal resolution as well as the local effects (e.g. Venturi effect, breezes,...).";
				model.type = "WRF NMM model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "05:00, 11:00, 17:00, 23:00 (UTC)";
				model.grid = "0.1° x 0.1°";
				model.timespanStr = "96 hours";
				model.timeStepStr = "1 hour";
				wrfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "WRF NW Africa";
				model.latMin = 26.0;
				model.latMax = 34.5;
				model.lonMin = -20.0;
				model.lonMax = -7.0;
				model.gridStep = 0.10f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/gcwf_greece";
				model.timespan = 96;
				model.timeStep = 60;
				model.description = "This GCWF forecast model is a high resolution local area model nested in the GFS, " +
						"improving spatial and temporal resolution as well as the local effects (e.g. Venturi effect, breezes,...).";
				model.type = "WRF NMM model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "05:00, 11:00, 17:00, 23:00 (UTC)";
				model.grid = "0.1° x 0.1°";
				model.timespanStr = "96 hours";
				model.timeStepStr = "1 hour";
				wrfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "WRF Azores";
				model.latMin = 36.6f;
				model.latMax = 39.4f;
				model.lonMin = -30.4f;
				model.lonMax = -24.5;
				model.gridStep = 0.10f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/gcwf_greece";
				model.timespan = 96;
				model.timeStep = 60;
				model.description = "This WRF forecast model is a high resolution local area model nested in the GFS, " +
						"improving spatial and temporal resolution as well as the local effects (e.g. Venturi effect, breezes,...).";
				model.type = "WRF NMM model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "05:00, 11:00, 17:00, 23:00 (UTC)";
				model.grid = "0.1° x 0.1°";
				model.timespanStr = "96 hours";
				model.timeStepStr = "1 hour";
				wrfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "WRF Lesser Antilles";
				model.latMin = 9.6f;
				model.latMax = 18.4f;
				model.lonMin = -62.9f;
				model.lonMax = -59.1f;
				model.gridStep = 0.10f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/gcwf_antilles1";
				model.timespan = 96;
				model.timeStep = 60;
				model.description = "This GCWF forecast model is a high resolution local area model nested in the GFS, " +
						"improving spatial and temporal resolution as well as the local effects (e.g. Venturi effect, breezes,...).";
				model.type = "WRF NMM model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "07:30, 13:30, 19:30, 01:30 (UTC)";
				model.grid = "0.1° x 0.1°";
				model.timespanStr = "96 hours";
				model.timeStepStr = "1 hour";
				wrfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "WRF Greater Antilles";
				model.latMin = 17.4f;
				model.latMax = 20.2f;
				model.lonMin = -75.4f;
				model.lonMax = -62.9f;
				model.gridStep = 0.10f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/gcwf_antilles1";
				model.timespan = 96;
				model.timeStep = 60;
				model.description = "This WRF forecast model is a high resolution local area model nested in the GFS, " +
						"improving spatial and temporal resolution as well as the local effects (e.g. Venturi effect, breezes,...).";
				model.type = "WRF NMM model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "07:30, 13:30, 19:30, 01:30 (UTC)";
				model.grid = "0.1° x 0.1°";
				model.timespanStr = "96 hours";
				model.timeStepStr = "1 hour";
				wrfModels.addModel(model);
			}

			// The subgroup is attached before its parent joins the catalog. The order of these
			// adds sets the order in which findModel searches subgroups.
			gmodels.groups.add(wrfModels);




			// Second subgroup of the atmospheric group, searched after the first.
			GroupModels mfModels = new GroupModels();
			mfModels.name = "Météo France Models";
			{
				Model model = new Model();
				model.name = "Arome";
				model.latMin = 38;
				model.latMax = 53;
				model.lonMin = -8;
				model.lonMax = 12;
				model.gridStep = 0.025f;
				// Seven parameters, without snow. Every later block in this subgroup except the
				// next one copies this set.
				shortUserParameters = new String [] {"WIND", "GUST", "PMSL", "TEMP", "TCC", "PACC", "CAPE"};
				userParameters = new String [] {"Wind at 10 m", "Gust", "Mean sea level pressure", "Temperature at 2m", "Total cloud cover", "Precipitations", "CAPE"};
				codeParameters = new String [] {"UGRD VGRD", "GUST", "PRMSL", "TMP", "TCDC", "APCP", "CAPE"};
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/arome";
				model.timespan = 36;
				model.timeStep = 60;
				model.description = "Action de Recherche Petite Échelle Grande Échelle. " +
						"Simule l'état de l'atmosphère sur l'Europe sur une maille de 12 km.";
				model.type = "MF model";
				model.runsTime = "00:00, 03:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "02:45, 05:30, 11:10, 15:55, 23:10 (UTC)";
				model.grid = "0.025° x 0.025°";
				model.timespanStr = "36 hours";
				model.timeStepStr = "1 hour";
				mfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "Arome HD";
				model.latMin = 38;
				model.latMax = 53;
				model.lonMin = -8;
				model.lonMax = 12;
				model.gridStep = 0.01f;
				// Inline one-element lists give this model wind only and leave the shared arrays
				// untouched. The following blocks therefore still get the seven-parameter set.
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(new String [] {"WIND"}));
				model.userParameters = new ArrayList<String>(Arrays.asList(new String [] {"Wind at 10 m"}));
				model.codeParameters = new ArrayList<String>(Arrays.asList(new String [] {"UGRD VGRD"}));
				model.url = "https://grib.forecast.example/gribs/arome";
				model.timespan = 36;
				model.timeStep = 60;
				model.description = "Action de Recherche Petite Échelle Grande Échelle. " +
						"Simule l'état de l'atmosphère sur l'Europe sur une maille de 12 km.";
				model.type = "MF model";
				model.runsTime = "00:00, 03:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "02:45, 05:30, 11:10, 15:55, 23:10 (UTC)";
				model.grid = "0.01° x 0.01°";
				model.timespanStr = "36 hours";
				model.timeStepStr = "1 hour";
				mfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "Arome Antilles";
				model.latMin = 10.4f;
				model.latMax = 22.45f;
				model.lonMin = -67.8f;
				model.lonMax = -52.1f;
				model.gridStep = 0.025f;
				// Seven parameters from the arrays assigned two blocks above.
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/arome";
				model.timespan = 36;
				model.timeStep = 60;
				model.description = "Action de Recherche Petite Échelle Grande Échelle. " +
						"Simule l'état de l'atmosphère sur l'Europe sur une maille de 12 km.";
				model.type = "MF model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "02:45, 05:30, 11:10, 15:55, 23:10 (UTC)";
				model.grid = "0.025° x 0.025°";
				model.timespanStr = "36 hours";
				model.timeStepStr = "1 hour";
				mfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "Arome Guyane";
				model.latMin = 1.05f;
				model.latMax = 8.95f;
				model.lonMin = -56.75;
				model.lonMax = -46.3f;
				model.gridStep = 0.025f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/arome";
				model.timespan = 36;
				model.timeStep = 60;
				model.description = "Action de Recherche Petite Échelle Grande Échelle. " +
						"Simule l'état de l'atmosphère sur l'Europe sur une maille de 12 km.";
				model.type = "MF model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "02:45, 05:30, 11:10, 15:55, 23:10 (UTC)";
				model.grid = "0.025° x 0.025°";
				model.timespanStr = "36 hours";
				model.timeStepStr = "1 hour";
				mfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "Arome Polynesie";
				model.latMin = -25.25;
				model.latMax = -12.6;
				model.lonMin = -157.5;
				model.lonMax = -144.5;
				model.gridStep = 0.025f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/arome";
				model.timespan = 36;
				model.timeStep = 60;
				model.description = "Action de Recherche Petite Échelle Grande Échelle. " +
						"Simule l'état de l'atmosphère sur l'Europe sur une maille de 12 km.";
				model.type = "MF model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "02:45, 05:30, 11:10, 15:55, 23:10 (UTC)";
				model.grid = "0.025° x 0.025°";
				model.timespanStr = "36 hours";
				model.timeStepStr = "1 hour";
				mfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "Arome Calédonie";
				model.latMin = -26;
				model.latMax = -13.75;
				// A box east of the meridian, so both longitude bounds are positive.
				model.lonMin = 158.5;
				model.lonMax = 171.5;
				model.gridStep = 0.025f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/arome";
				model.timespan = 36;
				model.timeStep = 60;
				model.description = "Action de Recherche Petite Échelle Grande Échelle. " +
						"Simule l'état de l'atmosphère sur l'Europe sur une maille de 12 km.";
				model.type = "MF model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "02:45, 05:30, 11:10, 15:55, 23:10 (UTC)";
				model.grid = "0.025° x 0.025°";
				model.timespanStr = "36 hours";
				model.timeStepStr = "1 hour";
				mfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "Arome Indien";
				model.latMin = -25.9f;
				// Bounds mix float and double literals, and each is widened to double on
				// assignment.
				model.latMax = -7.25;
				model.lonMin = 32.65f;
				model.lonMax = 67.6f;
				model.gridStep = 0.025f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/arome";
				model.timespan = 36;
				model.timeStep = 60;
				model.description = "Action de Recherche Petite Échelle Grande Échelle. " +
						"Simule l'état de l'atmosphère sur l'Europe sur une maille de 12 km.";
				model.type = "MF model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "02:45, 05:30, 11:10, 15:55, 23:10 (UTC)";
				model.grid = "0.025° x 0.025°";
				model.timespanStr = "36 hours";
				model.timeStepStr = "1 hour";
				mfModels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "Arpège Europe";
				model.latMin = 20;
				model.latMax = 72.0;
				model.lonMin = -32.0;
				model.lonMax = 42.0;
				model.gridStep = 0.1f;
				// Still the seven-parameter set, with a 96-hour span at 60-minute steps.
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/arome";
				model.timespan = 96;
				model.timeStep = 60;
				model.description = "Application de la Recherche à l'Opérationnel à Méso-Échelle. " +
						"Simule l'état de l'atmosphère sur la France sur une maille de 2,5 km.";
				model.type = "MF model";
				model.runsTime = "00:00, 06:00, 12:00, 18:00 (UTC)";
				model.runsAvailability = "03:50, 10:35, 15:25, 22:35 (UTC)";
				model.grid = "0.1° x 0.1°";
				model.timespanStr = "96 hours";
				model.timeStepStr = "1 hour";
				mfModels.addModel(model);
			}

			// Attached after the first subgroup, so findModel checks those models first.
			gmodels.groups.add(mfModels);




			// The catalog now holds the atmospheric group, so gmodels can be reused for a new
			// group below without losing it.
			mCatalog.groups.add(gmodels);



			// Second top-level group, with seven models and no subgroups.
			gmodels = new GroupModels();
			gmodels.name = "Oceanic models";
			{
				Model model = new Model();
				model.name = "FNMOC WW3 Euro";
				model.latMin = 29;
				model.latMax = 66;
				model.lonMin = -15;
				model.lonMax = 45;
				model.gridStep = 0.2f;
				// Three wave parameters. The next block inherits them.
				shortUserParameters = new String [] {"WHT", "WDIR", "WPER"};
				userParameters = new String [] {"Waves height", "Waves direction", "Waves period"};
				codeParameters = new String [] {"WHG", "WDIR", "WPER"};
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/fnmoc_euro";
				// 72 hours is 72 / 24 = 3 days.
				model.timespan = 72;
				model.timeStep = 360;
				model.description = "The Fleet Numerical Meteorology and Oceanography Center (FNMOC) provides the highest " +
						"quality, most relevant and timely worldwide meteorology and oceanography support to U.S. and co" +
						"alition forces from its Operations Center in Monterey, California.";
				model.type = "Wave Watch 3";
				model.runsTime = "00:00, 12:00 (UTC)";
				model.runsAvailability = "05:30, 17:30 (UTC)";
				model.grid = "0.2° x 0.2°";
				model.timespanStr = "3 days";
				model.timeStepStr = "6 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "FNMOC WW3 Global";
				model.latMin = -90;
				model.latMax = 90;
				model.lonMin = -180;
				model.lonMax = 180;
				model.gridStep = 1.0f;
				// Same three wave parameters as the block above, on a 1-degree grid.
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/fnmoc_global";
				model.timespan = 180;
				model.timeStep = 360;
				model.description = "The Fleet Numerical Meteorology and Oceanography Center (FNMOC) provides the highest " +
						"quality, most relevant and timely worldwide meteorology and oceanography support to U.S. and co" +
						"alition forces from its Operations Center in Monterey, California.";
				model.type = "Wave Watch 3";
				model.runsTime = "00:00, 12:00 (UTC)";
				model.runsAvailability = "05:30, 17:30 (UTC)";
				model.grid = "1° x 1°";
				model.timespanStr = "7 days";
				model.timeStepStr = "6 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "MyOcean Global HR";
				model.latMin = -90;
				model.latMax = 90;
				model.lonMin = -180;
				model.lonMax = 180;
				// 30 / 360 equals 1/12 of a degree, about 0.0833, matching the grid text "1/12°".
				model.gridStep = 30f/360f;
				// Two current parameters, with identical short labels and codes. All four blocks
				// after this one reuse them.
				shortUserParameters = new String [] {"CSPD", "CDIR"};
				userParameters = new String [] {"Current speed", "Current direction"};
				codeParameters = new String [] {"CSPD", "CDIR"};
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/myocean_global";
				model.timespan = 192;
				// 1440 minutes is 24 hours, and 192 hours is 8 days, as the paired texts say.
				model.timeStep = 1440;
				model.description = "Generated using MyOcean Products. The Operational Mercator global Ocean analysis and forecast " +
						"system – at 1/12 degree - is providing 7 days of 3D global ocean forecasts updated daily and ocean analysis " +
						"updated weekly. The time series start on January 1st 2013 and is aggregated in time in order to reach a two " +
						"full year’s time series sliding window. This product includes daily mean files of temperature, salinity, " +
						"currents, sea level and ice parameters from the top to the bottom of the Ocean over the Global Ocean.";
				model.type = "Oceanic model";
				model.runsTime = "00:00 (UTC)";
				model.runsAvailability = "12:000 (UTC)";
				model.grid = "1/12°";
				model.timespanStr = "8 days";
				model.timeStepStr = "24 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "MyOcean Global";
				model.latMin = -90;
				model.latMax = 90;
				model.lonMin = -180;
				model.lonMax = 180;
				model.gridStep = 0.5f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/myocean_global";
				model.timespan = 192;
				model.timeStep = 1440;
				model.description = "Generated using MyOcean Products. The Operational Mercator global Ocean analysis and forecast " +
						"system – at 1/12 degree - is providing 7 days of 3D global ocean forecasts updated daily and ocean analysis " +
						"updated weekly. The time series start on January 1st 2013 and is aggregated in time in order to reach a two " +
						"full year’s time series sliding window. This product includes daily mean files of temperature, salinity, " +
						"currents, sea level and ice parameters from the top to the bottom of the Ocean over the Global Ocean.";
				model.type = "Oceanic model";
				model.runsTime = "00:00 (UTC)";
				model.runsAvailability = "12:000 (UTC)";
				model.grid = "0.5° x 0.5°";
				model.timespanStr = "8 days";
				model.timeStepStr = "24 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "MyOcean IBI";
				model.latMin = 26;
				model.latMax = 56;
				model.lonMin = -19;
				model.lonMax = 5;
				// 1 / 36 is about 0.0278 degrees, matching the grid text "1/36°".
				model.gridStep = 1f/36f ;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/myocean_ibi";
				// 120 hours is 5 days, at 60-minute steps.
				model.timespan = 120;
				model.timeStep = 60;
				model.description = "Generated using MyOcean Products. The IBI MFC provides through its operational IBI Ocean " +
						"Analysis and Forecasting system, a 5-day hydrodynamic forecast (+ 1 day of hindcast as best estimate) " +
						"including high frequency processes of paramount importance to characterize regional scale marine " +
						"processes (i.e. tidal forcing, surges and high frequency atmospheric forcing, fresh water river discharge, etc.). " +
						"The system is based on a (eddy-resolving) NEMO model application run at 1/36 deg. horizontal resolution.";
				model.type = "Oceanic model";
				model.runsTime = "00:00 (UTC)";
				model.runsAvailability = "12:000 (UTC)";
				model.grid = "1/36°";
				model.timespanStr = "5 days";
				model.timeStepStr = "1 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "MyOcean Baltic";
				model.latMin = 53.025f;
				model.latMax = 65.892f;
				model.lonMin = 9.042f;
				model.lonMax = 30.319f;
				// Written as a decimal, unlike the fractional steps of the neighbouring blocks.
				model.gridStep = 0.028f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/myocean_baltic";
				model.timespan = 48;
				model.timeStep = 60;
				model.description = "Generated using MyOcean Products. The Baltic Sea physical model product provides forecasts " +
						"for the physical conditions in the Baltic Sea. The Baltic forecast is updated twice daily providing a " +
						"new two days forecast with hourly data for sea level variations, ice concentration and thickness at " +
						"the surface, and temperature, salinity and horizontal velocities for the 3D field. The product is " +
						"based on the 3D ocean model code HBM (HIROMB-BOOS Model) developed within the Baltic ocean community.";
				model.type = "Oceanic model";
				model.runsTime = "00:00 (UTC)";
				model.runsAvailability = "12:000 (UTC)";
				model.grid = "0.028°";
				model.timespanStr = "2 days";
				model.timeStepStr = "1 hours";
				gmodels.addModel(model);
			}
			{
				Model model = new Model();
				model.name = "MyOcean Med";
				model.latMin = 30;
				model.latMax = 45;
				model.lonMin = -6;
				model.lonMax = 36.25f;
				// 1 / 16 is exactly 0.0625 degrees, matching "1/16°".
				model.gridStep = 1f/16f;
				model.shortUserParameters = new ArrayList<String>(Arrays.asList(shortUserParameters));
				model.userParameters = new ArrayList<String>(Arrays.asList(userParameters));
				model.codeParameters = new ArrayList<String>(Arrays.asList(codeParameters));
				model.url = "https://grib.forecast.example/gribs/myocean_ibi";
				model.timespan = 120;
				// 120 hours at 1440-minute steps gives 120 * 60 / 1440 = 5 daily intervals.
				model.timeStep = 1440;
				model.description = "Generated using MyOcean Products. The physical component of the Mediterranean Forecasting " +
						"System (Med-currents) is a coupled hydrodynamic-wave model implemented over the whole Mediterranean Basin. " +
						"The model horizontal grid resolution is 1/16\u02da (ca. 6-7 km) and has 72 unevenly spaced vertical levels.";
				model.type = "Oceanic model";
				model.runsTime = "00:00 (UTC)";
				model.runsAvailability = "12:000 (UTC)";
				model.grid = "1/16°";
				model.timespanStr = "5 days";
				model.timeStepStr = "24 hours";
				gmodels.addModel(model);
			}
			// Last top-level group added; the built-in tree is complete once this returns.
			mCatalog.groups.add(gmodels);
		}	
	}
	
	/**
	 * Returns the one shared instance, building it on the first call. Because the method is
	 * synchronized on the class, two threads calling at once cannot both see null and each build a
	 * catalog. Only the first caller's context reaches the constructor, and contexts passed later
	 * are ignored.
	 */
	public static synchronized ModelCatalog getModelCatalog(Context context) {
		if(singletonCatalog == null)
			singletonCatalog = new ModelCatalog(context);
	
		return singletonCatalog;
    }

	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Depth-first search by exact, case-sensitive name. This group's own models come first, then
	 * each subgroup in list order, recursively. The first match wins, so a duplicate name in a
	 * direct list shadows one further down. Returns null when nothing in the subtree matches. In
	 * the built-in atmospheric group, a name held by the second subgroup fails all eight direct
	 * models and the whole first subgroup before it is found.
	 */
	Model findModel(GroupModels group, String name) {
		for(Model model: group.models) {
			if(model.name.contentEquals(name))
				return model;
		}

		for(GroupModels gmodels: group.groups) {
			Model model = findModel(gmodels, name);
			if(model != null)
				return model;
		}

		return null;
	}
	
	/**
	 * Runs the group search over each top-level group in order, so an atmospheric model is
	 * returned before an oceanic one of the same name. Null means the name appears nowhere in the
	 * tree, which is always the case when an empty file produced a catalog with no groups.
	 */
	Model findModel(String name) {
		for(GroupModels gmodels: mCatalog.groups) {
			Model model = findModel(gmodels, name);
			if(model != null)
				return model;
		}

		return null;
	}

	/**
	 * Returns the live tree, not a copy. Changes a caller makes to it are seen by findModel and by
	 * every other holder of the shared instance.
	 */
	public Catalog getCatalog() {
		return mCatalog;
	}	
}
