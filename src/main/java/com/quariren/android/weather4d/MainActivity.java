package com.quariren.android.weather4d;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quariren.android.weather4d.settings.GlobalSettingsActivity;
import com.quariren.android.weather4d.settings.SettingsCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Scanner;

/**
 * The launcher: hosts the map view (GribViewControllerFragment), the zone list and the zone
 * settings in the sliding menu, and the HUD over the map. It creates and joins most classes.
 */
public class MainActivity extends Activity implements ZoneListFragment.OnZoneListInteractionListener,
        SettingsCallbacks, GribDownloader.DownloadListener {

    // --- core ---

    /** Request codes of the activities started for a result (2 and 3 as ZoneEditorActivity declares). */
    static final int CREATE_ZONE_REQUEST = ZoneEditorActivity.CREATE_ZONE_REQUEST;
    static final int EDIT_ZONE_REQUEST = ZoneEditorActivity.EDIT_ZONE_REQUEST;
    static final int GLOBAL_SETTINGS_REQUEST = 4;
    static final int PLACE_FINDER_REQUEST = 5;
    static final int MANAGE_MAPS_REQUEST = 6;

    /** Files directory; the map controller creates its tmp folders under it. */
    static String appDataPath;
    /** The shared map view, created by gribFragment. */
    public static GribViewController gribView;
    static Zone currentZone;

    GribViewControllerFragment gribFragment;
    ZoneListFragment zoneListFragment;
    Fragment currentFragment;
    SlidingMenu slidingMenu;
    GribDownloader dataLoader;
    ProgressDialog downloadDialog;
    Menu optionsMenu;

    /** Settings of the current zone, kept in GRIBs/<baseName>.ser. The same map object is kept. */
    HashMap<String, String> settings = new HashMap<String, String>();
    boolean contextDirty;
    boolean wasPaused;

    /** Observable of the zone settings pages. */
    final class SettingsObservable extends Observable {
        public void notifyListeners() {
            setChanged();
            notifyObservers();
        }
    }

    final SettingsObservable observable = new SettingsObservable();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StorageReceiver storageReceiver;

    static Zone getCurrentZone() {
        return currentZone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appDataPath = getFilesDir().getAbsolutePath();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        GlobalSettingsActivity.load(this);
        GlobalSettingsActivity.applyStatusBar(this);

        getActionBar().setTitle(R.string.app_name);

        // First run: the bundled data is installed, then the activity restarts over it. The screen
        // is built only afterwards, so that the zone list reads the installed zones.
        if (!preferences.getBoolean("installed3", false)) {
            downloadDialog = new ProgressDialog(this);
            downloadDialog.setCancelable(false);
            downloadDialog.setMessage(getResources().getString(R.string.installing));
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.show();
            getWindow().getDecorView().setKeepScreenOn(true);
            new AssetInstallThread(this, getExpansionFile()).start();
            return;
        }

        setContentView(R.layout.activity_main);
        gribFragment = (GribViewControllerFragment) getFragmentManager().findFragmentById(R.id.grib_fragment);
        gribView = gribFragment.controller;
        zoneListFragment = (ZoneListFragment) getFragmentManager().findFragmentById(R.id.zone_list_fragment);
        routeEditor = (RouteEditorFragment) getFragmentManager().findFragmentById(R.id.route_editor_fragment);
        slidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
        slidingMenu.setOnOpenedListener(new MenuOpenedListener(this));
        slidingMenu.setOnClosedListener(new MenuClosedListener(this));
        slidingMenu.setOnCloseListener(new MenuClosedEditListener(this));

        dataLoader = new GribDownloader(this, this);

        // A new screen loads its zone's settings again.
        currentZone = null;
        Zones zones = Zones.getZones(getApplicationContext());
        int index = preferences.getInt("ZoneIndex", 0);
        if (index < 0 || index >= zones.size()) index = 0;
        zoneListFragment.setSelectedIndex(index);
        if (zones.size() > 0) makeCurrent(zones.getZoneAtIndex(index));

        initHud();
        gribView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutSizeListener(this));

        // Waits for the GL surface, then ZoneFragmentInitTask adds the zone settings and loads the
        // zone. Started before the surface exists, so its notify is not missed.
        new GribWaitThread(this).start();

        storageReceiver = new StorageReceiver(this);
        registerReceiver(storageReceiver, StorageUtils.mediaFilter());

        startBilling();
        startPush();
        startNavigation();
    }

    @Override
    protected void onDestroy() {
        if (storageReceiver != null) unregisterReceiver(storageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        if (currentZone != null) {
            saveZoneContext();
            rememberZone();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wasPaused = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ic_action_zones) {
            slidingMenu.toggle();
            return true;
        }
        if (id == R.id.ic_action_settings) {
            new SettingsClickListener(this).onClick(null);
            return true;
        }
        return onHudItemSelected(item) || onNavigationItemSelected(item) || onBillingItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The navigation popup's inner pages are closed first.
        if (navDialog != null) {
            navDialog.dismissPopup();
            return;
        }
        // While a route is edited, Back undoes the last step (and closes the editor at the start).
        if (routeEditor != null && routeEditor.getView() != null && routeEditor.getView().getVisibility() == View.VISIBLE) {
            routeEditor.undo();
            return;
        }
        super.onBackPressed();
    }

    /** Makes zone current and loads its stored settings over the defaults. */
    final void makeCurrent(Zone zone) {
        // Tapped again, the current zone still brings the zone list's index of it up to date.
        if (zone == currentZone) {
            rememberZone();
            return;
        }
        // The zone left keeps its view context and any setting still waiting to be saved.
        if (currentZone != null) saveZoneContext();
        handler.removeCallbacks(saveTask);
        currentZone = zone;
        rememberZone();
        getActionBar().setSubtitle(zone.name);
        settings.clear();
        if (GlobalSettingsActivity.defaults != null) settings.putAll(GlobalSettingsActivity.defaults);
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(zoneSettingsFile(zone)));
            @SuppressWarnings("unchecked")
            HashMap<String, String> stored = (HashMap<String, String>) ois.readObject();
            ois.close();
            settings.putAll(stored);
        } catch (Exception e) {
            // A zone without stored settings uses the defaults.
        }
    }

    /** The current zone's place in the list is where the next start finds it. */
    private void rememberZone() {
        int index = Zones.getZones(getApplicationContext()).getZones().indexOf(currentZone);
        preferences.edit().putInt("ZoneIndex", index).apply();
        // The zone list's drop and delete move its selection along with the current zone's row.
        if (zoneListFragment != null) zoneListFragment.mLastSelectedIndex = index;
    }

    private File zoneSettingsFile(Zone zone) {
        return new File(getFilesDir().getAbsolutePath() + "/GRIBs/" + zone.baseName + ".ser");
    }

    private void saveZoneSettings() {
        if (currentZone == null || currentZone.baseName == null) return;
        try {
            File f = zoneSettingsFile(currentZone);
            f.getParentFile().mkdirs();
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(settings);
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores the map's view context (zoom, position) with the zone settings. */
    final void saveZoneContext() {
        if (gribView != null) {
            String context = gribView.getW4DContext();
            if (context != null && context.length() > 0) settings.put("ZoneContext", context);
        }
        saveZoneSettings();
    }

    /**
     * Loads the current zone's GRIB files after delay ms; with download set, its GRIBs are
     * downloaded first.
     */
    final void loadZoneState(int delay, boolean download) {
        if (currentZone == null) return;
        if (download) handler.postDelayed(new ZoneLoadRunnable(this, currentZone), delay);
        else handler.postDelayed(new GribLoadStarter(this), delay);
    }

    final int getSettingInt(String key) {
        String value = settings.get(key);
        if (value == null) return GlobalSettingsActivity.getInt(key);
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Applies a setting to the screen; a zone setting is also stored and sent to the map. */
    final void applySetting(String key, String value) {
        if (settings.containsKey(key) && !value.equals(settings.put(key, value)) && gribView != null)
            gribView.putSetting(key, value);
        applyHudSetting(key, value);
    }

    final void saveSetting(String key, String value) {
        settings.put(key, value);
        saveZoneSettings();
    }

    final void refreshZones() {
        zoneListFragment.refresh();
    }

    /** Positive answer of a ConfirmDialogListener dialog; this screen asks for no confirmation yet. */
    final void onConfirmed() {
    }

    static void copyAssetDir(AssetManager assets, String assetDir, String destDir) {
        try {
            String[] names = assets.list(assetDir);
            new File(destDir).mkdirs();
            for (String name : names) {
                String[] children = assets.list(assetDir + "/" + name);
                if (children != null && children.length > 0)
                    copyAssetDir(assets, assetDir + "/" + name, destDir + "/" + name);
                else
                    copyAssetFile(assets, assetDir + "/" + name, destDir + "/" + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void copyAssetFile(AssetManager assets, String asset, String destFile) {
        try {
            InputStream in = assets.open(asset);
            new File(destFile).getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Zone list

    @Override
    public void onZoneSelected(Zone z, int index) {
        makeCurrent(z);
        slidingMenu.showContent();
        new GribLoadStarter(this).run();
    }

    @Override
    public void onRefreshZone(Zone z, int index) {
        slidingMenu.showContent();
        if (z == currentZone) {
            new ZoneRefreshRunnable(this).run();
        } else {
            zoneListFragment.setSelectedIndex(index);
            new ZoneLoadRunnable(this, z).run();
        }
    }

    @Override
    public void onAddZone() {
        startActivityForResult(new Intent(this, ZoneEditorActivity.class), CREATE_ZONE_REQUEST);
    }

    @Override
    public void onEditZone(Zone z, int index) {
        Intent intent = new Intent(this, ZoneEditorActivity.class);
        intent.putExtra("ZoneIndex", index);
        intent.putExtra("JSonZone", z.toJson());
        startActivityForResult(intent, EDIT_ZONE_REQUEST);
    }

    // Downloads

    @Override
    public void onZoneReady(Zone zone) {
        makeCurrent(zone);
        runOnUiThread(new GribLoadStarter(this));
    }

    // Zone settings pages

    @Override
    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    @Override
    public HashMap<String, String> getSettings() {
        return settings;
    }

    @Override
    public void putSetting(String key, String value) {
        settings.put(key, value);
        if (gribView != null) gribView.putSetting(key, value);
        applyHudSetting(key, value);
        handler.removeCallbacks(saveTask);
        handler.postDelayed(saveTask, 2000);
    }

    @Override
    public void commit() {
        handler.removeCallbacks(saveTask);
        saveZoneSettings();
        observable.notifyListeners();
    }

    private final Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            saveZoneSettings();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GLOBAL_SETTINGS_REQUEST) {
            // The changed values are already in GlobalSettingsActivity.settings.
            for (Map.Entry<String, String> e : GlobalSettingsActivity.settings.entrySet()) {
                if (gribView != null) gribView.putSetting(e.getKey(), e.getValue());
                applySetting(e.getKey(), e.getValue());
            }
            GlobalSettingsActivity.applyStatusBar(this);
            startNavigation();
            return;
        }
        if (requestCode == MANAGE_MAPS_REQUEST) {
            onMapsManaged();
            return;
        }
        if (resultCode != RESULT_OK || data == null) return;
        Zone zone = new Gson().fromJson(data.getStringExtra("Zone"), Zone.class);
        int index = data.getIntExtra("ZoneIndex", 0);
        if (requestCode == CREATE_ZONE_REQUEST) {
            zoneListFragment.addZone(zone);
            // The new zone becomes current and loads, as a tap on its row does.
            onZoneSelected(zone, zoneListFragment.getSelectedIndex());
        } else if (requestCode == EDIT_ZONE_REQUEST || requestCode == PLACE_FINDER_REQUEST) {
            // The returned zone replaces the stored one, and the current zone if it was that one.
            Zone old = Zones.getZones(getApplicationContext()).getZoneAtIndex(index);
            zoneListFragment.replaceZone(zone, index);
            if (old == currentZone) {
                currentZone = zone;
                getActionBar().setSubtitle(zone.name);
            }
            if (requestCode == PLACE_FINDER_REQUEST && targetSelector != null) targetSelector.showZone(zone);
        }
        Zones.save();
    }

    // --- HUD: instruments, meteograms, time, model panes, chart maps, targets ---

    int[] gribIndices = new int[4];
    int screenConfig;
    TextView model1Text;
    TextView model2Text;
    View[] instrumentViews = new View[2];
    View[] instrumentsBars = new View[2];
    Meteogram[] meteograms = new Meteogram[2];
    Map<String, SimpleTextView> screen1Values = new HashMap<String, SimpleTextView>();
    Map<String, SimpleTextView> screen2Values = new HashMap<String, SimpleTextView>();
    ArrayList<String> instrumentList = new ArrayList<String>();
    ArrayList<String> instrumentOrder;
    /** The navigation data the engine sends (updateNavDatas) that an instrument can show. */
    String[] allInstruments = new String[] { "DTW", "BTW", "XTE", "ETA", "EDA", "DTR", "WPI", "WLAT", "WLON", "ETA0", "EDT0" };
    View hudContainer;
    boolean transitioning;
    boolean menuLocked;
    BasePopup activeTool;
    boolean linkScreen;
    TextView clockText;
    TextView dateText;
    AnalogClock analogClock;
    DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    Date epochDate = new Date();
    int timeZoneOffset;
    int targetMode = MapLayer.MODE_DISABLED;
    MapLayer targetSelector;
    View maps1Settings;
    View maps2Settings;
    MapsProgressBar progressBar;
    boolean mapsProgressActive;
    ProgressDialog progressDialog;
    volatile boolean downloadDone;
    static String currentMapFile = "";
    View instruments1Settings;
    View instruments2Settings;
    TextView linkToggle;

    /** Busy indicator of the tile downloads. */
    public static class MapsProgressBar extends ProgressBar {
        public MapsProgressBar(Context context, android.util.AttributeSet attrs) {
            super(context, attrs);
        }

        public void start() {
            setVisibility(View.VISIBLE);
        }

        public void stopAnimation() {
            setVisibility(View.GONE);
        }
    }

    /** Takes the HUD views from the layout and joins their controls. */
    final void initHud() {
        hudContainer = findViewById(R.id.hud_container);
        model1Text = (TextView) findViewById(R.id.model1_text);
        model2Text = (TextView) findViewById(R.id.model2_text);
        clockText = (TextView) findViewById(R.id.clock_text);
        dateText = (TextView) findViewById(R.id.date_text);
        maps1Settings = findViewById(R.id.maps1_settings);
        maps2Settings = findViewById(R.id.maps2_settings);
        instrumentsBars[0] = findViewById(R.id.instruments_bar1);
        instrumentsBars[1] = findViewById(R.id.instruments_bar2);
        meteograms[0] = (Meteogram) findViewById(R.id.meteogram1);
        meteograms[1] = (Meteogram) findViewById(R.id.meteogram2);
        progressBar = (MapsProgressBar) findViewById(R.id.maps_progress);
        subscriptionText = (TextView) findViewById(R.id.subscription_text);
        instruments1Settings = findViewById(R.id.instruments1_settings);
        instruments2Settings = findViewById(R.id.instruments2_settings);
        linkToggle = (TextView) findViewById(R.id.link_screen);

        model1Text.setOnClickListener(new FirstModelMenuClickListener(this));
        model2Text.setOnClickListener(new SecondModelMenuClickListener(this));
        instruments1Settings.setOnClickListener(new ModelSelectClickListener(this));
        instruments2Settings.setOnClickListener(new SecondModelSelectClickListener(this));
        maps1Settings.setOnClickListener(new FirstSettingsClickListener(this));
        maps2Settings.setOnClickListener(new SecondSettingsClickListener(this));
        clockText.setOnClickListener(new RefreshButtonListener(this));
        linkToggle.setOnClickListener(new LinkScreenToggleListener(this));
        findViewById(R.id.screen_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreenMenu(v);
            }
        });

        // The navigation-data instruments chosen in InstrumentsConfigDialog, as it saved them.
        Gson gson = new Gson();
        String list = GlobalSettingsActivity.getValue("NavInstruments", null);
        if (list != null) instrumentList = gson.fromJson(list, new StringListTypeToken(this).getType());
        String order = GlobalSettingsActivity.getValue("NavInstrumentsOrder", null);
        if (order != null) instrumentOrder = gson.fromJson(order, new StringListTypeToken(this).getType());
        applyHudSetting("TimeZone", "" + getSettingInt("TimeZone"));
        linkScreen = getSettingInt("LinkScreen") == 1;
        updateLinkIcon();
    }

    /** HUD part of applySetting. */
    final void applyHudSetting(String key, String value) {
        if (key.equals("TimeZone")) {
            try {
                timeZoneOffset = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                timeZoneOffset = 0;
            }
            meteograms[0].updateTimeZone();
            meteograms[1].updateTimeZone();
        } else if (key.equals("LinkScreen")) {
            linkScreen = "1".equals(value);
            updateLinkIcon();
        }
    }

    final boolean onHudItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_action_target) {
            if (currentZone == null) return true;
            View anchor = findViewById(R.id.ic_action_target);
            new MapLayer(this, Zones.getZones(getApplicationContext()).getZones().indexOf(currentZone))
                    .show(anchor != null ? anchor : hudContainer);
            return true;
        }
        if (item.getItemId() == R.id.ic_action_now) {
            new ToolbarRefreshListener(this).onClick(null);
            return true;
        }
        return false;
    }

    /**
     * Shows the controls of the panes in use, with the label of a pane that shows navigation data or
     * a loaded model, and fills their instrument bars.
     */
    final void updateModelTexts() {
        model1Text.setVisibility(isPaneLoaded(0) ? View.VISIBLE : View.INVISIBLE);
        maps1Settings.setVisibility(View.VISIBLE);
        model2Text.setVisibility(screenConfig > 0 && isPaneLoaded(1) ? View.VISIBLE : View.INVISIBLE);
        maps2Settings.setVisibility(screenConfig > 0 ? View.VISIBLE : View.INVISIBLE);
        buildInstruments(0);
        if (screenConfig > 0) buildInstruments(1);
        layoutHud();
    }

    /** Navigation data, or a model of the current zone that a GRIB's run was loaded for. */
    private boolean isPaneLoaded(int pane) {
        int index = gribIndices[pane];
        return index < 0 || currentZone != null && index < currentZone.models.size() && currentZone.models.get(index).run != null;
    }

    /** The model chooser of a pane: "Navigation Data" at position 0, then the zone's models. */
    final void showModelMenu(int pane, View anchor) {
        if (currentZone == null) return;
        String[] names = new String[currentZone.models.size()];
        SelectionDialog dialog = new SelectionDialog(this);
        dialog.addItem(new IconEntry(0, "Navigation Data"), gribIndices[pane] == -1);
        for (int i = 0; i < names.length; i++) {
            Zone.Model model = currentZone.models.get(i);
            names[i] = model.name + " " + model.run + "Z";
            // The callback gets the resource id, which is the position here.
            dialog.addItem(new IconEntry(i + 1, names[i]), gribIndices[pane] == i);
        }
        dialog.setItemSelectedListener(new ModelSelectCallback(this, pane, names));
        dialog.show(anchor);
    }

    /** The screen configuration chooser: one pane (0) or two (1). */
    final void showScreenMenu(View anchor) {
        SelectionDialog dialog = new SelectionDialog(this);
        dialog.addItem(new IconEntry(0, getResources().getString(R.string.one_pane)), screenConfig == 0);
        dialog.addItem(new IconEntry(1, getResources().getString(R.string.two_panes)), screenConfig > 0);
        dialog.setItemSelectedListener(new ScreenConfigCallback(this));
        dialog.show(anchor);
    }

    /**
     * Fills instrument bar pane: the instruments of its model, or the navigation-data list when
     * it shows navigation data. Each one opens its meteogram; the one saved as selected is so again.
     */
    final void buildInstruments(int pane) {
        LinearLayout bar = (LinearLayout) instrumentsBars[pane];
        Map<String, SimpleTextView> values = pane == 0 ? screen1Values : screen2Values;
        bar.removeAllViews();
        values.clear();
        instrumentViews[pane] = null;
        List<String> names = instrumentList;
        int index = gribIndices[pane];
        if (index >= 0) {
            if (currentZone == null || index >= currentZone.models.size()) return;
            Zone.Model model = currentZone.models.get(index);
            if (model.instruments == null) model.createDefaultInstruments(ModelCatalog.getModelCatalog(this));
            names = model.instruments;
        }
        String selected = settings.get("InstrumentSelected" + pane);
        for (String name : names) {
            LinearLayout view = new LinearLayout(this);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setPadding(8, 4, 8, 4);
            SimpleTextView title = new SimpleTextView(this);
            title.setId(R.id.instrument_title);
            title.setText(name);
            SimpleTextView value = new SimpleTextView(this);
            // The first text sets the width: that of the widest values the engine sends.
            value.setText("W 000\u00b000'00\"");
            value.setText("-----");
            view.addView(title);
            view.addView(value);
            view.setOnClickListener(new InstrumentSelectListener(this, pane, name, title));
            values.put(name, value);
            bar.addView(view);
            if (name.equals(selected)) {
                instrumentViews[pane] = view;
                title.setTextColor(getResources().getColor(R.color.holo_blue_light));
                meteograms[pane].setParameter(name);
            }
        }
        meteograms[pane].setVisibility(instrumentViews[pane] != null ? View.VISIBLE : View.GONE);
        // The engine sends the new bar its values.
        if (gribView != null) gribView.refreshAsync();
    }

    public void updateInstruments(String name, int unit) {
        runOnUiThread(new InstrumentUpdateRunnable(this, name, unit));
    }

    /** Values of pane's instruments, as "key\nvalue\n" lines (the form of updateNavDatas). */
    public void showInstrumentValues(String text, int pane) {
        Map<String, SimpleTextView> values = pane == 0 ? screen1Values : screen2Values;
        Scanner scan = new Scanner(text);
        while (scan.hasNextLine()) {
            String key = scan.nextLine();
            if (!scan.hasNextLine()) break;
            String value = scan.nextLine();
            SimpleTextView v = values.get(key);
            if (v != null) v.updateText(value);
        }
        scan.close();
    }

    public void updateTime(long gribTime, float alpha, boolean routing) {
        meteograms[0].setCurrentTime(gribTime);
        meteograms[1].setCurrentTime(gribTime);
        runOnUiThread(new TimeDisplayRunnable(this, alpha, gribTime, routing));
    }

    /** Shows the second pane's bar, controls and meteogram only while the screen is split. */
    final void layoutHud() {
        int second = screenConfig > 0 ? View.VISIBLE : View.GONE;
        instrumentsBars[1].setVisibility(second);
        instruments2Settings.setVisibility(second);
        linkToggle.setVisibility(second);
        if (screenConfig == 0) meteograms[1].setVisibility(View.GONE);
        else if (instrumentViews[1] != null) meteograms[1].setVisibility(View.VISIBLE);
    }

    final void scheduleLayout() {
        handler.post(new LayoutHudRunnable(this));
    }

    /** Hides the HUD while the menu moves, and shows it again (ShowViewRunnable) after. Any thread. */
    final void hideHudDelayed() {
        handler.removeCallbacks(hideHud);
        handler.postDelayed(hideHud, 100);
    }

    private final Runnable hideHud = new Runnable() {
        @Override
        public void run() {
            transitioning = true;
            hudContainer.setVisibility(View.INVISIBLE);
            handler.removeCallbacks(showHud);
            handler.postDelayed(showHud, 400);
        }
    };

    private final Runnable showHud = new ShowViewRunnable(this);

    final void updateLinkIcon() {
        linkToggle.setTextColor(linkScreen ? getResources().getColor(R.color.holo_blue_light) : Color.GRAY);
    }

    final int getTargetMode() {
        return targetMode;
    }

    final void setTargetMode(int mode, double latitude, double longitude, boolean showMarker) {
        targetMode = mode;
        gribView.queueTargetEvent(mode, latitude, longitude, showMarker);
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.ic_action_target);
            if (item != null) item.setIcon(mode == MapLayer.MODE_DISABLED ? R.drawable.ic_target_off : R.drawable.ic_target_on);
        }
    }

    /** The tile downloads' busy indicator. */
    final void animateMapsMenuItem(boolean spin) {
        if (spin) {
            mapsProgressActive = true;
            progressBar.start();
        } else {
            new HideProgressRunnable(this).run();
        }
    }

    /** Back from the chart subscriptions: the open maps popup lists what is now subscribed. */
    final void onMapsManaged() {
        if (activeTool instanceof MapsPopup) ((MapsPopup) activeTool).reload();
    }

    // --- navigation: routes, goto, NMEA, location ---

    RouteEditorFragment routeEditor;
    NavigationPopupFragment navDialog;
    Hashtable<String, String> pendingValues = new Hashtable<String, String>();

    {
        // No navigation until the engine reports one (updateNavDatas).
        pendingValues.put("NavMode", "Free");
    }

    /** Tells the navigation pages that pendingValues changed. */
    final class NavigationNotifier extends Observable {
        public void notifyChanged() {
            setChanged();
            notifyObservers();
        }
    }

    final NavigationNotifier notifier = new NavigationNotifier();
    static Location lastLocation;
    /** Accuracy of the device location updates; the settings change it (NMEALocation). */
    public static com.google.android.gms.location.LocationRequest locationRequest = new com.google.android.gms.location.LocationRequest();

    final boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.ic_action_navigation) return false;
        View anchor = findViewById(R.id.ic_action_navigation);
        navDialog = NavigationPopupFragment.newInstance(this, anchor != null ? anchor : hudContainer);
        navDialog.show(getFragmentManager(), "NavigationPopup");
        return true;
    }

    /**
     * Follows the device location whatever the navigation switch says; while navigation is on,
     * (re)starts the NMEA reader service with the navigation settings, otherwise stops it.
     */
    final void startNavigation() {
        Intent service = new Intent(this, NMEA183Service.class);
        stopService(service);
        android.location.LocationManager manager = (android.location.LocationManager) getSystemService(LOCATION_SERVICE);
        manager.removeUpdates(locationListener);
        String provider = locationRequest.getPriority() == com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY
                ? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER;
        if (manager.getAllProviders().contains(provider))
            manager.requestLocationUpdates(provider, 1000, 0, locationListener);
        if (GlobalSettingsActivity.getInt("NavigationEnabled") != 1) return;
        // The port is stored as text and the reader takes an int; mode 0 is TCP, 1 UDP.
        service.putExtra("Mode", GlobalSettingsActivity.getInt("NMEAMode") == 1 ? "UDP" : "TCP");
        service.putExtra("Host", GlobalSettingsActivity.getValue("NMEAHost", "10.0.0.1"));
        service.putExtra("Port", GlobalSettingsActivity.getInt("NMEAPort"));
        startService(service);
    }

    private final android.location.LocationListener locationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            if (GlobalSettingsActivity.getInt("ShowLocation") == 1) sendLastLocation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** Shows or hides the route editor; MapLayer reads its visibility as the editor's state. */
    final void setRouteEditorOpen(boolean open) {
        if (routeEditor != null && routeEditor.getView() != null)
            routeEditor.getView().setVisibility(open ? View.VISIBLE : View.GONE);
    }

    public void updateNavDatas(String text) {
        runOnUiThread(new ValueParseRunnable(this, text));
    }

    final Location getLastGoodLocation() {
        return dataLoader.getLastKnownLocation();
    }

    /** Puts the device's last location on the map, unless the position comes from NMEA. */
    public static void sendLastLocation() {
        if (lastLocation != null && gribView != null && GlobalSettingsActivity.getInt("NMEALocation") == 0)
            gribView.updateGpsData(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    lastLocation.getSpeed(), lastLocation.getBearing());
    }

    /** Takes the device location off the map (zeros, as ZoneFragmentInitTask sends with ShowLocation off). */
    public static void clearNmeaLocation() {
        if (gribView != null && GlobalSettingsActivity.getInt("NMEALocation") == 0)
            gribView.updateGpsData(0.0D, 0.0D, 0.0D, 0.0D);
    }

    // --- billing and subscriptions ---

    static com.quariren.android.weather4d.productlibrary.BillingLibrary billingHelper;
    /** The store's purchase of the yearly base subscription, or null. */
    com.quariren.android.weather4d.productlibrary.BillingPurchase billingListener;
    static SharedPreferences preferences;
    DesCipher cipher = new DesCipher();
    /** Chart subscriptions whose store purchases are kept as stored dates. */
    static String[] mapPackages = new String[] {
            "com.quariren.android.weather4d.sub.maps.noaa", "com.quariren.android.weather4d.sub.maps.shom",
            "com.quariren.android.weather4d.sub.maps.ukho", "com.quariren.android.weather4d.sub.maps.ash",
            "com.quariren.android.weather4d.sub.maps.chs", "com.quariren.android.weather4d.sub.maps.bsh",
            "com.quariren.android.weather4d.sub.maps.linz", "com.quariren.android.weather4d.sub.maps.sohma",
            "com.quariren.android.weather4d.sub.maps.wlp", "com.quariren.android.weather4d.sub.maps.shn",
            "com.quariren.android.weather4d.sub.maps.nlho", "com.quariren.weather4d.sub.maps.dhn" };
    TextView subscriptionText;

    /** Connects to the store; once connected, queryPurchases refreshes the subscription state. */
    final void startBilling() {
        if (subscriptionText != null)
            subscriptionText.setOnClickListener(new PurchaseClickListener(this, new NoOpResultListener(this)));
        billingHelper = new com.quariren.android.weather4d.productlibrary.BillingLibrary(this);
        billingHelper.startSetup(new BillingSetupListener(this));
    }

    final void queryPurchases() {
        billingHelper.queryInventory(false, null, new SubscriptionCheckCallback(this));
    }

    /** The stored end date of a subscription, formatted, while it is still ahead; else null. */
    final String formatSettingDate(String sku) {
        try {
            String code = DeviceIdentifier.md5("W4D:" + getAccountEmail());
            String value = cipher.decrypt(code, GlobalSettingsActivity.getValue(cipher.encrypt(code, sku), "0"));
            long end = Long.parseLong(value);
            if (System.currentTimeMillis() < end)
                return DateFormat.getDateInstance().format(new Date(end));
        } catch (Exception e) {
        }
        return null;
    }

    /** The action bar's About and online manual items. */
    final boolean onBillingItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_action_about) {
            new AboutDialogListener(this).onClick(null);
            return true;
        }
        if (item.getItemId() == R.id.ic_action_manual) {
            new WebsiteClickListener(this).onClick(null);
            return true;
        }
        return false;
    }

    final String getAccountEmail() {
        return AppUtils.getGoogleAccountName(this);
    }

    // --- downloads, storage, push ---

    com.google.android.gms.gcm.GoogleCloudMessaging gcm;
    String registrationId;
    /** Project number of the push sender (placeholder). */
    String senderId = "YOUR_SENDER_ID";

    /**
     * Path of the expansion file unzipped at first run, main.<versionCode>.<package>.obb. Starts its
     * download when it is not there yet (W4DAlarmReceiver retries it).
     */
    final String getExpansionFile() {
        String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/"
                + getPackageName() + "/main.";
        try {
            path += getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "." + getPackageName() + ".obb";
            if (!new File(path).exists()) {
                com.google.android.vending.expansion.downloader.impl.DownloaderService
                        .startDownloadServiceIfRequired(this, getIntent(), W4DDownloaderService.class);
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }

    final void startPush() {
        new RegisterDeviceTask(this, new java.util.Random()).execute();
    }

    final void onRegistered(Context context, String regId) {
        preferences.edit().putString("registrationId", regId).apply();
    }
}
