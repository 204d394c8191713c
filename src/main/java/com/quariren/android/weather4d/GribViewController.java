/*
 * Java side of a native map and GRIB-weather renderer: the parent W4DJNIView supplies the jni
 * methods, the nativeController handle, the activity field, queueEvent and requestRender.
 * onRenderStart creates the native controller from assets, data paths, up to two external-storage
 * app folders and display metrics. Most other methods pass their arguments to native code only
 * when nativeController is nonzero, so calls made before that are dropped. Some calls run directly
 * on the caller's thread, while target, selection and ZoneContext updates are queued through
 * queueEvent, and instrument refreshes and waypoint selection go through post. The update methods
 * at the end cast activity to MainActivity and forward to it.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GribViewController extends W4DJNIView {

    static int SCREEN_INDEX_0 = 0;
    static int SCREEN_INDEX_1 = 1;
    static int SCREEN_INDEX_2 = 2;
    static int SCREEN_INDEX_3 = 3;
    static int SCREEN_INDEX_4 = 4;
    static int SCREEN_INDEX_5 = 5;

    /** Target types of goTo, read by the engine: start a goto to the target, cancel it, restart it. */
    static final int NAV_GOTO = 1;
    static final int NAV_CANCEL = 2;
    static final int NAV_RESTART = 3;

    public GribViewController(Activity activity, Context context) {
		super(context);
		this.activity = activity;
    }
    	
    public final int fillCache(int type){
    	
    	// Unlike most methods here, it does not check nativeController before calling native code.
    	return jniFillMapsCache(type, nativeController);
    	
    }
    

    /**
     * Returns the name reported by native code, or an empty string when there is no controller
     * yet.
     */
    public final String loadGrib(String fileName, String sanitizedFileName, int gribIdOffset) {

        String fname = "";

        if (nativeController != 0) {
            fname = jniLoadGrib(fileName, sanitizedFileName, gribIdOffset, nativeController);
        }

        return fname;
    }
    
    @Override
    public final void onRenderStart()
    {
        try {
            // Creates tmp and Weather4D under the app data path; a failure is only printed and
            // controller creation still goes ahead.
            org.apache.commons.io.FileUtils.forceMkdir(new File(MainActivity.appDataPath + "/" + "tmp"));
            org.apache.commons.io.FileUtils.forceMkdir(new File(MainActivity.appDataPath + "/" + "Weather4D"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();

        assetManager = getResources().getAssets();

        // getRealMetrics gives the full display size, including areas used by system bars.
        activity.getWindowManager()
                .getDefaultDisplay()
                .getRealMetrics(displayMetrics);

        // Fixed at 1.0, so every value multiplied by it below passes through unchanged.
        float glWidthHeightPixelRatio = 1.0f;

        float displayDensityDpi = displayMetrics.densityDpi;

        float dppx = 1.0f;

        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;

        float displayPpi = displayMetrics.densityDpi;

        // Pixels per dp plus 0.5, kept as a float; at density 2.0 this is 2.5.
        dppx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics()) + 0.5f;

        List<StorageUtils.StorageVolume> list = StorageUtils.getVolumes();

        String androidPath = "/Android/data/" + activity.getApplicationContext().getPackageName() + "/";

        // Each path is the volume root plus /Android/data/<package>/; with only one volume
        // extPath1 is empty, and with none both are.
        String extPath0 = list.size() > 0 ? list.get(0).path.getAbsolutePath() + androidPath : "";
        String extPath1 = list.size() > 1 ? list.get(1).path.getAbsolutePath() + androidPath : "";
        // The current handle is passed as the last argument and the returned value replaces it.
        nativeController = jniCreateGribController(assetManager, MainActivity.appDataPath, this.activity.getFilesDir().getAbsolutePath(), extPath0, extPath1, displayPpi * glWidthHeightPixelRatio, displayDensityDpi * glWidthHeightPixelRatio, (int)(w*glWidthHeightPixelRatio), (int)(h*glWidthHeightPixelRatio), dppx * glWidthHeightPixelRatio, nativeController);

    }
    
    /**
     * 
     * @param speed
     */
    public final void setWaterSpeed(double speed)
    {
    	if( nativeController != 0 )
    		jniUpdateBoatSpeed(speed, nativeController);
    }


    /**
     *
     * @param latitude
     * @param longitude
     */
    public final void setPosition(double latitude, double longitude)
    {
        if( nativeController != 0 )
            jniUpdateGpsLocation(latitude, longitude, nativeController);
    }
    
    /**
     * update orientation data
     * 
     * @param heading
     * @param pitch
     * @param roll
     */
    public final void setHeading(double heading, double pitch, double roll)
    {
    	if( nativeController != 0 )
    		jniUpdateOrientationData(heading, pitch, roll, nativeController);
    }

    /**
     * 
     * @param latitude
     * @param longitude
     * @param speed
     * @param course
     */
    public final void updateGpsData(double latitude, double longitude, double speed, double course)
    {
    	if( nativeController != 0 )
    		jniUpdateGpsData(latitude, longitude, speed, course, nativeController);
    }
    
    /**
     * 
     * @param index
     * @param latitude
     * @param longitude
     * @param showMarker
     */
    public final void queueTargetEvent(final int index, final double latitude, final double longitude, final boolean showMarker)
    {
    	// Dropped when there is no controller; otherwise the target is queued as a task rather
    	// than set directly.
    	if( nativeController != 0 )
    		queueEvent(new SetTargetTask(this, index, latitude, longitude, showMarker));
    }

    public final void queueSelectEvent(final int screenIndex, final int gribtype){
    	if( nativeController != 0 )
    			queueEvent(new GribSelectTask(this, screenIndex, gribtype));
    }
    
    /**
     * 
     * @param key
     * @param value
     */
    public final void putSetting(String key, String value)
    {
    	if( nativeController != 0 )
    	{
    		// ZoneContext is queued as a task; any other key is written straight away and a render
    		// requested.
    		if( key.contentEquals("ZoneContext") )
    			queueEvent(new PutSettingTask(this, key, value));
    		else
    		{
    			jniPutSetting(key, value, nativeController);
    			requestRender();
    		}
    	}
    }
    
    /**
     * 
     * @param xs
     * @param ys
     * @param size
     */
    public final void setRoute(double xs[], double ys[], int size) {
        if (nativeController != 0) {
            jniSetRoute(xs, ys, size, nativeController);
        }
    }
    
    /**
     * 
     * @param xs
     * @param ys
     * @param size
     * @param cur_xs
     * @param cur_ys
     * @param edit
     */
    public final void showRoute(double xs[], double ys[], int size, double cur_xs, double cur_ys, boolean edit) {
    	if( nativeController != 0 )
    		jniSetRouteToEdit(xs, ys, size, cur_xs, cur_ys, edit, nativeController);
    }

    /**
     * 
     * @param loop
     * @return
     */
    public final boolean isTimeNow(boolean loop)
    {
    	// Reports false when the controller does not exist.
    	if( nativeController != 0 )
    		return jniTimeIsNow(loop, nativeController);
    	
    	return false;
    }
    
    /**
     * queries the current grib values at the target
     * 
     * @param tableName
     * @param timestamp
     * @return
     */
    final float[] getValues(String tableName, int timestamp)
    {
    	// Reads values for the table at the timestamp without checking nativeController first.
    	return jniGetTargetGribValues(tableName, timestamp, nativeController);
    }

    final long[] getTimes(int markerTS, String tableName){
        return jniGetGribTimeSeries(markerTS, tableName, nativeController);
    }


    /**
     * update the GL AWind data
     *
     * @param turn_angle
     * @param wind_speed
     */
    public final void setApparentWind(double turn_angle, double wind_speed) {
        if (nativeController != 0) {
            jniUpdateAWindData(turn_angle, wind_speed, nativeController);
        }
    }

    /**
     * Despite the shared name, this overload sends the current and goto positions to the goto
     * update, not a point list.
     */
    public final void setRoute(double cur_lat, double cur_lon, double goto_lat, double goto_lon)
    {
    	if( nativeController != 0 )
    		jniUpdateGoto(cur_lat,cur_lon,goto_lat,goto_lon,nativeController);
    	
    	
    }
    
    /**
     * Centres the map on the given latitude and longitude, in degrees (goTo's target type 0).
     */
    public final void moveTo(int latitude, int longitude)
    {
    	if( nativeController != 0 )
    		jniGoTo(latitude, longitude, 0, nativeController);
    }

    /**
     * Redraws the shared map view after its size changed.
     */
    static void onViewResized()
    {
    	// Works on the static view held by MainActivity and does nothing when that view is null.
    	if( MainActivity.gribView != null )
    		MainActivity.gribView.requestRender();
    }

    public final void goTo(int target_type)
    {
    	if( nativeController != 0 )
    	{
    		// Sends zero coordinates with the target type; moveTo uses the same native call with
    		// type 0 and real coordinates.
    		jniGoTo(0,0,target_type,nativeController);
    	}

    
    }
    
    public final void updateMediaPaths(String camera_path, String media_path)
    {
    		jniUpdateMediaPaths(camera_path, media_path, nativeController);
    }

    public final void deleteGribs()
    {
        if( nativeController != 0 ) {
    		jniDeleteGribs(nativeController);
    	}
    }

    /**
     * update the GL TWind data
     *
     * @param turn_angle
     * @param wind_speed
     */
    public final void setTrueWind(double turn_angle, double wind_speed) {
        if (nativeController != 0) {
            jniUpdateTWindData(turn_angle, wind_speed, nativeController);
        }
    }
    
    public final void fitGrid(){
    	if( nativeController != 0 )
    		jniFitGrid(true,nativeController);
    }

    public final void refreshAsync() {
    	// Dropped when there is no controller; otherwise UpdateInstrumentsTask is handed to post.
    	if( nativeController != 0 )
    		post(new UpdateInstrumentsTask(this));
    }

    /**
     * clears the native cache
     */

    public  final void clearCache() {
        jniClearCache(nativeController);
    }

    public final void hideRoute()
    {
    	if( nativeController != 0 )
    		jniEndRouteEdit(nativeController);
    }

    public int getScreenSelected(){

        // Returns 0 when there is no native controller.
        int index = 0;
    	if( nativeController != 0 )
            index = jniGetScreenSelected(nativeController);

        return index;

    }

    public double getTargetLat(){

        // Returns the inherited targetLatitude field as it stands; native code is not queried
        // here.
        return this.targetLatitude;
    }

    public double getTargetLon(){

        return this.targetLongitude;
    }

    public String getW4DContext(){

        String context = "";

        // Returns an empty string when there is no native controller.
        if( nativeController != 0 )
            context = jniGetW4DContext(nativeController);

        return context;

    }

    public final void endRoute()
    {
    	if( nativeController != 0 )
    		jniEndRoute(nativeController);
    }

    public void selectWP(int wp_index){
        post(new WaypointSelectTask(this, wp_index));
    }


    public void setScreenConfiguration(int screen_config) {

        // Unlike most methods here, it calls native code and requests a render without checking
        // nativeController.
        jniSetScreenConfiguration(screen_config, nativeController);
        this.requestRender();
    }
    

	/**
	 * Needs the activity to be a MainActivity, since it is cast before forwarding.
	 */
	public void updateInstruments(String name, int unit)
	{
		((MainActivity) activity).updateInstruments(name, unit);
	}
	
	public void updateInstruments2(String text, int pane)
	{
		((MainActivity) activity).showInstrumentValues(text, pane);
	}


    public void updateNavDatas(String target)
    {
        ((MainActivity) activity).updateNavDatas(target);
    }

    public void updateTime(long gribTime, float alpha, boolean routing)
    {
        ((MainActivity) activity).updateTime(gribTime, alpha, routing);
    }

}
