/*
 * Describes a geographic box and the forecast models, locations and routes chosen for it,
 * serializable to pretty-printed JSON with Gson. estimateSize sums the per-model estimates for the
 * zone's bounds; each Model intersects those bounds with its catalog extent, snaps the result to
 * its grid step, counts grid points and multiplies by forecast times and bytes per parameter.
 * clone copies a zone and its models deeply, and createDefaultInstruments derives a model's
 * instrument names from its parameters through a ModelCatalog.
 */
package com.quariren.android.weather4d;

import android.graphics.RectF;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class Zone {
    String name;
    double latMin;
    double latMax;
    double lonMin;
    double lonMax;
    String createDate;

    ArrayList<Model> models = new ArrayList<Model>();


    /**
     * Inner class, so each instance is tied to an enclosing Zone.
     */
    public class GribFile {
        String beginDate;
        String endDate;
        String refDate;
        String run;
        String path;

        /**
         * Copies each string field of g, so every one of them must be non-null.
         */
        GribFile (GribFile g) {
            beginDate = new String(g.beginDate);
            endDate = new String(g.endDate);
            refDate = new String(g.refDate);
            run = new String(g.run);
            path = new String(g.path);
        }
    }

    public class Location {
        String name;
        double latitude;
        double longitude;
    }

    public class Model {
        String name;
        String beginDate;
        String endDate;
        String url;
        int timespan;
        int timeStep;
        /**
         * Both instrument lists stay null until createDefaultInstruments builds them.
         */
        ArrayList<String> instruments = null;
        ArrayList<String> instrumentsOrder = null;
        float gridStep;
        ArrayList<String> params;

        String refDate;
        String run;
        ArrayList<Integer> timeSteps;
        String path;

        ArrayList<Zone.GribFile> gribFiles;

        Model() {
            params = new ArrayList<String>();
            timeSteps = new ArrayList<Integer> ();
            gribFiles = new ArrayList<Zone.GribFile> ();
        }

        @Override
        public Model clone() {
            Model m = new Model();
            m.name = new String (name);
            m.url = new String(url);
            m.timespan = timespan;
            m.timeStep = timeStep;
            m.gridStep = gridStep;

            ArrayList<String> list = new ArrayList<String> ();
            for (String p: params)
                list.add(new String(p));

            m.params = list;

            ArrayList<Integer> tList = new ArrayList<Integer>();
            for (Integer t: timeSteps)
                tList.add(Integer.valueOf(t));

            m.timeSteps = tList;
            ArrayList<GribFile> gribFiles = new ArrayList<GribFile> ();
            for (GribFile g: this.gribFiles)
                gribFiles.add(new GribFile(g));

            m.gribFiles = gribFiles;

            return m;
        }

        /**
         * Rebuilds both lists in the same order from params; if the catalog has no model with this
         * name, both end up empty.
         */
        public void createDefaultInstruments(ModelCatalog mc) {
            if (instruments == null){
                instruments = new ArrayList<String>();
            }

            if (instrumentsOrder == null) {
                instrumentsOrder = new ArrayList<String>();
            }

            // Clearing first keeps repeated calls from piling up duplicates.
            instruments.clear();
            instrumentsOrder.clear();

            ModelCatalog.Model mp = mc.findModel(name);
            if (mp != null) {
                for (String p: params) {

                    // The wind pair expands into two instruments, TWS then TWD; every other
                    // parameter maps to the catalog's short name.
                    if (p.contentEquals("UGRD VGRD")) {
                        instruments.add("TWS");
                        instruments.add("TWD");
                        instrumentsOrder.add("TWS");
                        instrumentsOrder.add("TWD");
                    } else {
                        instruments.add(mp.getShortUserParameter(p));
                        instrumentsOrder.add(mp.getShortUserParameter(p));
                    }
                }
            }
        }

        /**
         * Returns 0 when the catalog has no model with this name.
         */
        public int estimateSize(double latMin, double latMax, double lonMin, double lonMax) {
            // estimate the file size for this model
            int estimate = 0;
            // fixup the lon values
            double lonDiff = Math.abs(lonMax - lonMin);
            // Longitudes above 180 shift into the negative range while the width is kept, e.g.
            // 350..355 becomes -10..-5.
            if (lonMin > 180.0) {
                lonMin -= 360.0;
                lonMax = lonMin + lonDiff;
            }
            // get the model data from the catalog
            ModelCatalog mc = ModelCatalog.getModelCatalog(MainActivity.gribView.getContext());
            ModelCatalog.Model mp = mc.findModel(name);
            if (mp != null) {
                // fixup the lon values for the catalog model
                double lonExtent = Math.abs(mp.lonMax - mp.lonMin);
                double modelLonMin = mp.lonMin;
                double modelLonMax = mp.lonMax;
                if (modelLonMin > 180.0) {
                    modelLonMin -= 360.0;
                    modelLonMax = modelLonMin + lonExtent;
                }
                // intersect the model and requested locations
                RectF locationRect = new RectF((float)lonMin, (float)latMin, (float)lonMax,  (float)latMax);
                RectF modelRect = new RectF((float)modelLonMin, (float)mp.latMin, (float)modelLonMax,  (float)mp.latMax);
                // When the boxes overlap, locationRect becomes their intersection; when they do
                // not, RectF.intersect leaves the requested box unchanged.
                locationRect.intersect(modelRect);
                // move the values to doubles
                double sLatMin = locationRect.top;
                double sLatMax = locationRect.bottom;
                double sLonMin = locationRect.left;
                double sLonMax = locationRect.right;
                // create a model conforming bounding box
                float snapInterval = gridStep;

                // Extents floor to whole multiples of the grid step and minimums snap down, e.g.
                // with step 0.5 a width of 3.7 becomes 3.5 and a minimum of 12.3 becomes 12.0.
                double sLonExtent = ((float)(Math.floor((sLonMax - sLonMin) / snapInterval)) * snapInterval);
                double sLatExtent = ((float)(Math.floor((sLatMax - sLatMin) / snapInterval)) * snapInterval);
                sLatMin = ((float)(Math.floor(sLatMin / snapInterval)) * snapInterval);
                sLonMin = ((float)(Math.floor(sLonMin / snapInterval)) * snapInterval);
                // calculate the size of the bounding box expressed as grid points
                int retrieveSize = (int) ((Math.ceil(Math.abs((sLatExtent + sLatMin) - sLatMin) / gridStep) + 1.0) * (Math.ceil(Math.abs((sLonExtent + sLonMin) - sLonMin) / gridStep) + 1.0));
                // fixup the time step
                int ts = timeStep;
                // ts is in minutes: 0 defaults to 180, and NAM always uses 180.
                if (ts == 0)
                    ts = 180;

                if (name.contentEquals("NAM"))
                    ts = 180;

                // Changes the model's own timeStep, not ts, so this estimate is unaffected; only
                // later readers of timeStep see 60.
                if (name.contentEquals("NAM")) {
                    if (timeStep == 180)
                       timeStep = 60;
                }

                // Integer division, e.g. timespan 72 and ts 180 give 72 / 3 = 24 times; ts must be
                // at least 60, or the divisor is 0 and an ArithmeticException is thrown.
                int times = timespan / (ts / 60);

                estimate = 0;

                // Each field costs retrieveSize times a per-parameter bit count / 8, plus 86
                // bytes, e.g. GUST with 40 points and 24 times gives (60 + 86) * 24 = 3504. The
                // wind pair counts two fields per time, TCDC, APCP and CSNOW count times - 1, and
                // unlisted parameters add nothing.
                for (String p: params) {
                    if (p.contentEquals("UGRD VGRD")) {
                       estimate += (times * 2)*((retrieveSize*12/8)+84+2);
                    }
                    if (p.contentEquals("GUST"))
                        estimate += ((retrieveSize*12/8)+84+2)*times;
                    if (p.contentEquals("PRMSL"))
                        estimate += ((retrieveSize*18/8)+84+2)*times;
                    if (p.contentEquals("TMP"))
                        estimate += ((retrieveSize*11/8)+84+2)*times;
                    if (p.contentEquals("TCDC"))
                        estimate += (times-1)*((retrieveSize*14/8)+84+2);
                    if (p.contentEquals("APCP"))
                        estimate += (times-1)*((retrieveSize*12/8)+84+2);
                    if (p.contentEquals("CSNOW"))
                        estimate += (times-1)*((retrieveSize*7/8)+84+2);
                    if (p.contentEquals("CAPE"))
                        estimate += ((retrieveSize*15/8)+84+2)*times;
                    if (p.contentEquals("WHG"))
                        estimate += ((retrieveSize*11/8)+84+2)*times;
                    if (p.contentEquals("WDIR"))
                        estimate += ((retrieveSize*11/8)+84+2)*times;
                    if (p.contentEquals("WPER"))
                        estimate += ((retrieveSize*7/8)+84+2)*times;
                    if (p.contentEquals("CSPD"))
                        estimate += ((retrieveSize*11/8)+84+2)*times;
                    if (p.contentEquals("CDIR"))
                        estimate += ((retrieveSize*11/8)+84+2)*times;
                }
            }
            return estimate;
        }

    }

    ArrayList<Location> locations = new ArrayList<Location>();
    ArrayList<Route> routes = new ArrayList<Route> ();

    String citiesPath;
    String baseName;

    Zone() {
    }

    public void addLocation(Location loc) {
        locations.add(loc);
    }

    public void addModel(Model model) {
        models.add(model);
    }

    @Override
    public Zone clone() {
        Zone z = new Zone();
        z.latMin = latMin;
        z.latMax = latMax;
        z.lonMin = lonMin;
        z.lonMax = lonMax;
        z.name = new String(name);
        z.citiesPath = new String(citiesPath);

        z.models = new ArrayList<Zone.Model> ();
        for (Model m: models)
            z.models.add(m.clone());
        return z;
    }

    public int estimateSize() {
        // The sum of every model's estimate for this zone's bounds; no models gives 0.
        int estimate = 0;
        for (Model model: models)
            estimate += model.estimateSize(latMin, latMax, lonMin, lonMax);
        return estimate;
    }

    public String toJson() {
        // Gson writes every non-transient field, including the nested model, location and route
        // lists.
        GsonBuilder gb = new GsonBuilder();
        gb.setPrettyPrinting();
        Gson gson = gb.create();
        return (gson.toJson(this));
    }

}
