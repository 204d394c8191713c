/*
 * Keeps the app's settings in two static string maps shared across the process: user settings and
 * defaults. load fills both from serialized files in the app files directory, using an empty map
 * on any read failure, and then adds missing default values; it has to run before onCreate, which
 * iterates the user settings directly. putSetting sends each key to one map according to
 * GlobalSettingsFragment.isKnownKey, applies window and location side effects for some keys, and
 * posts a delayed save on the main handler. getSettings chooses which map to hand out by looking
 * at the calling class on the stack.
 */
package com.quariren.android.weather4d.settings;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.location.LocationRequest;
import com.quariren.android.weather4d.AppUtils;
import com.quariren.android.weather4d.MainActivity;
import com.quariren.android.weather4d.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class GlobalSettingsActivity extends Activity implements SettingsCallbacks
{

	public static HashMap<String, String>	settings	= null;
	public static HashMap<String, String>	defaults	= null;
	/**
	 * Created with the activity, so saves are posted to the looper of the thread that built it.
	 * The Runnables are kept as fields so removeCallbacks can cancel the same instance that was
	 * posted earlier.
	 */
	private final Handler                  handler  = new Handler();
	private final Runnable                 saveDefaults = new SaveDefaultSettingsRunnable(this);
	private final Runnable                 saveSettings = new SaveSettingsRunnable(this);

	public final class SettingsObservable extends Observable
	{

	}

	final SettingsObservable	observable	= new SettingsObservable();

	/**
	 * Any failure yields 0: a null settings map, a missing key or a non-numeric value. Because of
	 * this, 0 can't be told apart from a stored "0". A stored "06" parses to 6.
	 */
	public static int	getInt(String key)
	{
		int r = 0;
		try
		{
			r = Integer.parseInt(settings.get(key));
		}
		catch (Exception e)
		{

		}
		return r;
	}

	/**
	 * Registered in onResume and unregistered in onPause for broadcasts with the NMEASentence
	 * action, so it receives them only while the activity is resumed.
	 */
	private BroadcastReceiver	receiver	= new NavigationSettingsReceiver(this);
	
	/**
	 * Returns the live static map, so changes the caller makes are seen by every other reader.
	 */
	public static HashMap<String, String> getUserSettings()
	{
		return settings;
	}
	/**
	 * Writes the whole user map with Java serialization to GlobalSettings.ser in the files
	 * directory, replacing any earlier file; errors are only printed.
	 */
	public static void save(Activity activity)
	{
		try
		{
			FileOutputStream fout = new FileOutputStream(activity.getFilesDir().getAbsolutePath() + "/GlobalSettings.ser");
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(settings);
			oos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * For each file, any exception, including a missing file, a corrupt stream or an unexpected
	 * class, gives an empty map instead of an error.
	 */
	@SuppressWarnings("unchecked")
	public static void load(Context context)
	{
		try
		{
			FileInputStream fin = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/GlobalSettings.ser");
			try
			{
				ObjectInputStream ois = new ObjectInputStream(fin);
				settings = (HashMap<String, String>) ois.readObject();
			}
			finally
			{
				fin.close();
			}
		}
		catch (Exception e)
		{
			settings = new HashMap<String, String>();
		}
		try
		{
			FileInputStream fin = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/DefaultSettings.ser");
			try
			{
				@SuppressWarnings("resource")
				ObjectInputStream ois = new ObjectInputStream(fin);
				defaults = (HashMap<String, String>) ois.readObject();
			}
			finally
			{
				fin.close();
			}
		}
		catch (Exception e)
		{
			defaults = new HashMap<String, String>();
		}

		// The loaded defaults are handed to RootSettingsFragment first. Then the user map is
		// completed from GlobalSettingsFragment's built-in defaults, and values already stored are
		// kept.
		RootSettingsFragment.applyDefaults(defaults);

		// Merge new values to user settings
		GlobalSettingsFragment.mergeDefaults(settings);
	}

	/**
	 * The parameter shadows the static field, so missing keys go into the map passed in. The
	 * static defaults map must already be loaded, since it is iterated directly.
	 */
	public static void mergeDefaults(HashMap<String, String> settings)
	{
		for (Map.Entry<String, String> val : defaults.entrySet())
		{
			String key = val.getKey();
			String value = val.getValue();

			if (!settings.containsKey(key))
			{
				settings.put(key, value);
			}
		}
	}

	/**
	 * Only 1 and 0 change the flag. Any other stored number, such as 2, leaves the window as it
	 * is, while a missing or non-numeric value reads as 0 and clears full screen.
	 */
	public static void applyStatusBar(Activity activity)
	{
		if (getInt("HideStatusBar") == 1)
		{
			WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(attrs);
		}
		if (getInt("HideStatusBar") == 0)
		{
			WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(attrs);
		}
	}

	/**
	 * Writes straight into the map with no side effects and no scheduled save, and is ignored
	 * before load.
	 */
	public static void putValue(String key, String value)
	{
		if (settings != null)
			settings.put(key, value);
	}

	/**
	 * defaultValue comes back only when the map itself is null; a missing key returns null from
	 * HashMap.get.
	 */
	public static String getValue(String key, String defaultValue)
	{
		String result = defaultValue;
		try
		{
			result = settings.get(key);
		}
		catch (Exception e)
		{

		}
		return result;
	}

	/**
	 * Integer.parseInt runs only for the matching keys, so other keys may hold non-numeric values.
	 */
	private void applySetting(String key, String value)
	{
		if (key.contentEquals("HideStatusBar") && (Integer.parseInt(value) == 1))
		{
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		}
		if (key.contentEquals("HideStatusBar") && (Integer.parseInt(value) == 0))
		{
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
		}
		// Mode 2 ties full screen to whether the main grib view is rendering at this moment.
		if (key.contentEquals("HideStatusBar") && (Integer.parseInt(value) == 2))
		{
			if (MainActivity.gribView.renderEnabled == true)
			{
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);
			}
			else
			{
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);
			}
		}

		if (key.contentEquals("ShowLocation") && (Integer.parseInt(value) == 1))
			MainActivity.sendLastLocation();
		if (key.contentEquals("ShowLocation") && (Integer.parseInt(value) == 0))
			MainActivity.clearNmeaLocation();

		// Turning NMEA location off raises the request to high accuracy only when navigation is
		// enabled; with navigation off, the priority stays unchanged. Turning it on drops the
		// request to balanced power accuracy.
		if		(key.contentEquals("NMEALocation") && (Integer.parseInt(value) == 0) && GlobalSettingsActivity.getInt("NavigationEnabled") == 1)
		{
			MainActivity.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		}
		else if	(key.contentEquals("NMEALocation") && (Integer.parseInt(value) == 1))
		{
			MainActivity.locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		}
	}

	/**
	 * Known keys go to the user settings, and any other key goes to the defaults. Each path restarts
	 * only its own pending 2 s save.
	 */
	@Override
	public final void putSetting(String key, String value)
	{
		if (GlobalSettingsFragment.isKnownKey(key))
		{
			// Before load the map is null, and the change is dropped.
			if (settings != null)
			{
				settings.put(key, value);
				if (MainActivity.gribView != null) MainActivity.gribView.putSetting(key, value);

				applySetting(key, value);

				scheduleSave();
			}
		}
		else
		{
			if (defaults != null)
			{
				defaults.put(key, value);
				handler.removeCallbacks(saveDefaults);
				handler.postDelayed(saveDefaults, 2000);
			}
		}
	}

	@Override
	public final void addObserver(Observer observer)
	{
		observable.addObserver(observer);
	}

	/**
	 * Cancelling and reposting debounces saving: changes at 0, 0.5 and 1 s lead to a single save
	 * at 3 s.
	 */
	public final void scheduleSave()
	{
		handler.removeCallbacks(saveSettings);
		handler.postDelayed(saveSettings, 2000);
	}

	@Override
	public final void removeObserver(Observer observer)
	{
		observable.deleteObserver(observer);
	}

	@Override
	public final void commit()
	{
	}

	@Override
	public final HashMap<String, String> getSettings()
	{
		// The root fragment gets the user settings, any other caller the default settings
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		String callerClassName = null;
		// The loop starts at 1 and skips frames of this class and of java.lang.Thread, the
		// getStackTrace frame, so the first other frame names the class whose method made the
		// call. Only that exact class name gets the user map. A call made from a subclass's own
		// method, from BaseSettingsFragment or through a helper gets the defaults instead.
		for (int i = 1; i < stackTrace.length; i++)
		{
			StackTraceElement stackTraceElement = stackTrace[i];
			if (stackTraceElement.getClassName().equals(GlobalSettingsActivity.class.getName())
				|| stackTraceElement.getClassName().indexOf("java.lang.Thread") == 0)
			{
				continue;
			}
			callerClassName = stackTraceElement.getClassName();
			break;
		}
		if (callerClassName.contentEquals("com.quariren.android.weather4d.settings.GlobalSettingsFragment"))
			return settings;
		return defaults;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When AppUtils.isBigTablet is true, the activity floats as a dimmed window: its height is
		// 80% of the screen pixels and its width is 600 dp. For example, a density of 2.0 and a
		// height of 1600 px give 1200 by 1280 px. requestWindowFeature has to come before
		// setContentView.
		if (AppUtils.isBigTablet(this))
		{
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			final float scale = displaymetrics.density;
			params.height = (int) (displaymetrics.heightPixels * 0.8);
			params.width = (int) (600 * scale);
			params.alpha = 1.0f;
			params.dimAmount = 0.5f;
			getWindow().setAttributes(params);
			setContentView(R.layout.activity_global_settings);
		}
		else
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.activity_global_settings);
		}

		// The tag check stops a second root fragment from being added next to the one the
		// framework restores after recreation, such as on rotation.
		if (getFragmentManager().findFragmentByTag("GlobalSettingsRootFragment") == null)
		{
			// create the root Fragment
			FragmentTransaction transaction = getFragmentManager().beginTransaction();

			transaction.add(R.id.settings_fragment_container, new GlobalSettingsFragment(), "GlobalSettingsRootFragment");

			// Commit the transaction
			transaction.commit();
		}

		// Change settings
		for (Map.Entry<String, String> val : settings.entrySet())
		{
			// Replays every stored setting through applySetting, so the window and location state
			// match the map when the screen opens.
			String key = val.getKey();
			String value = val.getValue();
			if (key != null)
				applySetting(key, value);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Returns true for every item, handled or not; Home hides the soft keyboard before going
		// back.
		switch (item.getItemId())
		{
			case android.R.id.home:
				// app icon in action bar clicked; go home
				// Hide the soft keyboard if a view has focus:
				View view = this.getCurrentFocus();
				if (view != null)
				{
					InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				onBackPressed();
				break;
		}

		return true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(receiver, new IntentFilter("NMEASentence"));
	}

}
