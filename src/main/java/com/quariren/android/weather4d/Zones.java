/*
 * Keeps the app's zone list as a lazily created singleton, loaded from zones.json in app storage
 * and written back with Gson. The static getZones creates the instance on first call; the
 * constructor reads the file, renames any model unknown to the catalog to GFS, and on any failure
 * starts from four default zones instead. The mutators change the list and then call save, while
 * the instance method getZones() hands out the live list, so callers such as list adapters share
 * and change it directly.
 */
package com.quariren.android.weather4d;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class Zones {
    /**
     * Static so that the static save can find the files directory; each constructor call
     * overwrites it.
     */
    private static Context mContext;
    private static Zones zingletonZones;
    private ArrayList<Zone> mZones;

    Zones(Context appContext) {
        mContext = appContext;

        Gson gson = new Gson();
        try {
            File d = new File(mContext.getFilesDir().getAbsolutePath() + "/zones.json");
            FileInputStream inputStream = new FileInputStream(d);
            // The TypeToken keeps the ArrayList<Zone> element type, which Gson would otherwise
            // lose to erasure.
            Type t = new TypeToken<ArrayList<Zone>>() {
            }.getType();
            try {
                mZones = gson.fromJson(new InputStreamReader(inputStream), t);
            } finally {
                inputStream.close();
            }
            // fromJson gives null for an empty file or a JSON null, which yields an empty list
            // rather than the defaults.
            if (mZones == null)
                mZones = new ArrayList<Zone>();
            // Now replace models names if the name is not found anywere.
            for (Zone z : mZones) {
                for (Zone.Model model : z.models) {
                    // A model name the catalog does not know is changed to "GFS" in memory only;
                    // the change reaches the file at the next save.
                    ModelCatalog.Model catalogModel = ModelCatalog.getModelCatalog(mContext).findModel(model.name);
                    if (catalogModel == null) {
                        // Replace the model with a valid one
                        model.name = "GFS";
                    }
                }
            }

        } catch (Exception e) {
            // Create default zones
            mZones = new ArrayList<Zone>();
            Zone z = new Zone();
            z.name = "z1";
            Zone.Model model = z.new Model();
            model.name="GFS";
            Zone.Model model2 = z.new Model();
            model2.name="GCWF Europe";
            z.addModel(model);
            z.addModel(model2);
            mZones.add(z);
            z = new Zone();
            z.name = "z2";
            mZones.add(z);
            z = new Zone();
            z.name = "z3";
            mZones.add(z);
            z = new Zone();
            z.name = "z4";
            mZones.add(z);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context from the
     * first call is the one kept.
     */
    public static synchronized Zones getZones(Context c) {
        if (zingletonZones == null) {
            zingletonZones = new Zones(c);
        }
        return zingletonZones;
    }

    /**
     * Writes tmp_zones.json first and replaces zones.json only afterwards, so a failed write
     * leaves the previous file in place. Errors are logged. Does nothing until getZones has
     * created the instance.
     */
    public static synchronized void save() {
        //Save to zones.json
        if (zingletonZones == null)
            return;
        try {
            File tempZonesFile = new File(mContext.getFilesDir() + "/tmp_zones.json");
            File zonesFile = new File(mContext.getFilesDir() + "/zones.json");
            tempZonesFile.delete();
            FileWriter tempFile = new FileWriter(mContext.getFilesDir() + "/tmp_zones.json");
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setPrettyPrinting();
            Gson gson = gsonBuilder.create();

            try {
                // A null list is written as JSON null, which the constructor reads back as an
                // empty list.
                if (zingletonZones.mZones != null) {
                    final ArrayList<Zone> toWrite = zingletonZones.mZones;
                    gson.toJson(toWrite, toWrite.getClass(), tempFile);
                } else
                    gson.toJson(JsonNull.INSTANCE, tempFile);
                tempFile.flush();
            } finally {
                tempFile.close();
            }
            // zones.json is deleted only once the temporary file exists, and the temporary file is
            // then renamed into its place; the result of renameTo is not checked.
            if (tempZonesFile.exists()) {
                zonesFile.delete();
                tempZonesFile.renameTo(zonesFile);
            }

        } catch (Exception e) { //catch exception if any
            Log.e("Zones", Log.getStackTraceString(e));
        }
    }

    public void addZone(Zone z) {
        mZones.add(z);
        save();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * An index past the end gives null; a negative index reaches ArrayList.get and throws.
     */
    public Zone getZoneAtIndex(int i) {
        if (i > mZones.size() - 1)
            return null;
        return mZones.get(i);
    }

    public ArrayList<Zone> getZones() {
        return mZones;
    }

    public void removeZoneAtIndex(int i) {
        mZones.remove(i);
        save();
    }

    public void replaceZone(Zone z, int i) {
        mZones.set(i, z);
        save();
    }

    public int size() {
        return mZones.size();
    }

}
