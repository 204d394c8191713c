/*
 * Checks that resource files match what the code expects: each layout listed in LAYOUTS is
 * inflated with a real activity's inflater, and each listed id is looked up in it and tested
 * against a class, against a clickable flag or, for the root, against the root's class. Every
 * mismatch is collected, so a single run reports all broken layouts at once. A second test pins
 * the contents of a few arrays, strings, an id and a drawable. The helpers res and type turn names
 * into R constants and classes by reflection, so LAYOUTS can stay plain strings.
 */
package com.quariren.android.weather4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Inflates every layout that the code inflates and checks that each view the code looks up in it is
 * there with the class the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    // layout, then "id" or "id:Class" (a View subclass, or a Fragment for <fragment> ids); a
    // trailing "!" means the view must not be clickable (its row's click toggles it); "^Class" is
    // the root's class.
    private static final String[][] LAYOUTS = {
        {"about", "root:LinearLayout about_logo"},
        {"action_item_vertical", "iv_icon:ImageView tv_title:TextView iv_rb:RadioButton!"},
        {"action_item_horizontal", "iv_icon:ImageView tv_title:TextView iv_rb:RadioButton!"},
        {"activity_geo_tos", "webView:android.webkit.WebView"},
        {"activity_global_settings", "settings_fragment_container:ViewGroup"},
        {"activity_grid_editor", "zone_editor_grid_view_controller:GridViewControllerFragment text_gribs_size:TextView"},
        {"activity_info_model", "catalog_model_type:TextView catalog_model_description:TextView catalog_model_grid:TextView"
                + " catalog_model_timespan:TextView catalog_model_timestep:TextView catalog_model_parameters:TextView"
                + " catalog_model_runs_time:TextView catalog_model_runs_availabylity:TextView"
                + " catalog_area_view_controller:AreaViewControllerFragment"},
        {"activity_models_catalog", "^FrameLayout catalog_container:LinearLayout"},
        {"activity_zone_editor", "zone_editor_coordinates1:TextView zone_editor_coordinates2:TextView zone_model_listView:DSLV"
                + " zone_editor_name:EditText model_editor_fragment:ModelEditorFragment zone_editor_add_model:ImageView"
                + " zone_editor_edit_grid:ImageView"},
        {"catalog_model_template", "^LinearLayout catalog_model_name:TextView catalog_model_checkbox:CheckBox"},
        {"coord_picker", "coord_letter:NumberPicker coord_deg:NumberPicker coord_min:NumberPicker coord_sec:NumberPicker"
                + " coord_sec10:NumberPicker"},
        {"fragment_cape_settings", "pressure_settings cape_max_seekbar:SeekBar cape_max_value:TextView threshold_seekbar:SeekBar"
                + " threshold_value:TextView show_cape_value_switch:Switch"},
        {"fragment_cloud_cover_settings", "cloudcover_settings transparency_seekbar:SeekBar transparency_value:TextView"
                + " isoarea_seekbar:SeekBar isoarea_value:TextView display_mode display_mode_value:TextView mask_mode"
                + " mask_mode_value:TextView"},
        {"fragment_currents_settings", "currents_settings transparency_seekbar:SeekBar transparency_value:TextView"
                + " isoarea_seekbar:SeekBar isoarea_value:TextView display_mode display_mode_value:TextView"
                + " currents_direction_switch:Switch currents_var_size_switch:Switch currents_no_mask_switch:Switch"},
        {"fragment_global_settings", "time_gesture time_gesture_value:TextView time_step time_step_value:TextView"
                + " loop_play_switch:Switch gesture_sensitivity_seekbar:SeekBar gesture_sensitivity_value:TextView"
                + " show_location_switch:Switch show_analog_clock_switch:Switch status_bar status_bar_value:TextView"
                + " default_settings full_screen_in_landscape_switch:Switch temperature_unit temperature_unit_value:TextView"
                + " wind_unit wind_unit_value:TextView precipitations_unit precipitations_unit_value:TextView height_unit"
                + " height_unit_value:TextView currents_unit currents_unit_value:TextView speed_unit speed_unit_value:TextView"
                + " distance_unit distance_unit_value:TextView notifications_settings navigation_settings"},
        {"fragment_grib_view_controller", "gl_layout:FrameLayout"},
        {"fragment_grid_view_controller", "gl_layout:FrameLayout"},
        {"fragment_navigation", "navigation_switch:Switch navigation_goto navigation_goto_title:TextView"
                + " navigation_goto_icon:ImageView navigation_route navigation_create_route navigation_create_route_title:TextView"
                + " navigation_create_route_ic:ImageView navigation_fragment_container:ViewGroup"},
        {"fragment_navigation_goto", "goto_lat:TextView goto_lon:TextView goto_distance:TextView goto_bearing:TextView"
                + " goto_xte:TextView goto_eta:TextView goto_cancel goto_restart"},
        {"fragment_navigation_route", "goto_lat:TextView goto_lon:TextView goto_distance:TextView goto_bearing:TextView"
                + " goto_xte:TextView goto_eta:TextView route_eta:TextView route_name:TextView route_distance:TextView"
                + " route_waypoints_value:TextView actif_wp_value:TextView goto_cancel goto_restart actif_wp"},
        {"fragment_notifications_settings", "catalog_container:LinearLayout silent_start_time silent_start_time_value:TextView"
                + " silent_end_time silent_end_time_value:TextView silent_hours_switch:Switch vibrator_switch:Switch"
                + " led_switch:Switch"},
        {"fragment_pictos_settings", "pictos_settings pictos_size_seekbar:SeekBar pictos_size_value:TextView"
                + " show_forecast_symbols:Switch show_city_names:Switch"},
        {"fragment_precipitations_settings", "precipitations_settings transparency_seekbar:SeekBar transparency_value:TextView"
                + " max_gradient_seekbar:SeekBar max_gradient_value:TextView threshold_seekbar:SeekBar threshold_value:TextView"
                + " display_mode display_mode_value:TextView show_values_switch:Switch"},
        {"fragment_pressure_settings", "pressure_settings isobars_step_seekbar:SeekBar isobars_step_value:TextView"
                + " show_pressure_value_switch:Switch"},
        {"fragment_route_editor", "route_insert route_add route_end route_remove route_move route_edit route_cancel route_save"
                + " wp_list:ListView"},
        {"fragment_route_selector", "route_selector_header route_list:DSLV"},
        {"fragment_simu_settings", "pick_position_button:Button simu_enabled:Switch pos_lat:TextView pos_lon:TextView"
                + " stw_value:TextView tws_value:TextView stw_seekbar:SeekBar tws_seekbar:SeekBar hidden_view"
                + " hdg_value:EditText twa_value:EditText"},
        {"fragment_temperature_settings", "temperature_settings transparency_seekbar:SeekBar transparency_value:TextView"
                + " isoarea_seekbar:SeekBar isoarea_value:TextView display_mode display_mode_value:TextView mask_mode"
                + " mask_mode_value:TextView scale_auto_switch:Switch"},
        {"fragment_waves_settings", "waves_settings transparency_seekbar:SeekBar transparency_value:TextView"
                + " isoarea_seekbar:SeekBar isoarea_value:TextView display_mode display_mode_value:TextView"
                + " waves_direction_switch:Switch waves_period_switch:Switch waves_no_mask_switch:Switch"},
        {"fragment_wind_settings", "wind_settings transparency_seekbar:SeekBar transparency_value:TextView"
                + " isoarea_seekbar:SeekBar isoarea_value:TextView display_mode display_mode_value:TextView mask_mode"
                + " mask_mode_value:TextView land_arrow_symbol_type land_arrow_symbol_type_value:TextView sea_arrow_symbol_type"
                + " sea_arrow_symbol_type_value:TextView land_arrows_enabled:Switch land_var_color_switch:Switch"
                + " land_var_size_switch:Switch sea_arrows_enabled:Switch sea_var_color_switch:Switch sea_var_size_switch:Switch"},
        {"fragment_zone_list", "zone_list_listView:DSLV zone_list_add_zone:RelativeLayout zone_list_edit_button:ToggleButton"},
        {"group_model_template", "^LinearLayout catalog_group_name:TextView catalog_group_container:LinearLayout"},
        {"instrument_item", "instrument_item_container instrument_item_name:TextView instrument_item_cb:CheckBox!"},
        {"instruments_config", "instruments_listView:DSLV"},
        {"leg_item", "wp_name:TextView wp_lat:TextView wp_lon:TextView leg_bearing:TextView leg_distance:TextView"},
        {"location_item", "location_item_container location_item_name:TextView location_item_rb:RadioButton!"},
        {"maps_item", "maps_item_name:TextView maps_item_rb:RadioButton!"},
        {"maps_popup", "maps_list_listView:DSLV blue_marble_view blue_marble_rb:RadioButton! manage_maps ok_maps"},
        {"model_item", "model_item_container model_item_name:TextView model_item_size:TextView"
                + " model_item_select_indicator:LinearLayout"},
        {"navigation_popup", "root_navigation_fragment_container:ViewGroup"},
        {"notification_model_template", "^LinearLayout catalog_model_name:TextView catalog_model_checkbox:CheckBox"
                + " model_ringtone:ImageView"},
        {"place_finder", "btn_show:ImageView et_place:EditText map_view:com.google.android.gms.maps.MapView"},
        {"popup_horizontal", "^ViewGroup tracks:ViewGroup scroller:ScrollView arrow_up:ImageView arrow_down:ImageView"},
        {"popup_vertical", "^ViewGroup tracks:ViewGroup scroller:ScrollView arrow_up:ImageView arrow_down:ImageView"},
        {"quick_popup", "^ViewGroup tracks:ViewGroup scroller:ScrollView arrow_up:ImageView arrow_down:ImageView"},
        {"root_zone_settings", "default_settings_button:Button wind_settings time_mode time_zone_value:TextView"
                + " map_density_seekbar:SeekBar map_density_value:TextView automatic_download_switch:Switch pressure_settings"
                + " temperature_settings precipitations_settings cloudcover_settings pictos_settings cape_settings"
                + " waves_settings currents_settings"},
        {"route_item", "route_item_container route_edit route_name:TextView"},
        {"target_dialog", "locations_list_listView:DSLV target_find_location target_add_location target_disabled_view"
                + " target_disabled:RadioButton! target_free_view target_free:RadioButton! target_centered_view"
                + " target_centered:RadioButton! target_gps_view target_gps:RadioButton!"},
        {"waypoint_editor", "waypoint_name:EditText wp_lat wp_lat_value:TextView wp_lon wp_lon_value:TextView"},
        {"zone_item", "zone_item_container zone_item_refresh:ImageView zone_item_name:TextView"
                + " zone_item_select_indicator:LinearLayout zone_item_detail:TextView"},
        {"zone_item_editing", "zone_item_container zone_item_settings:ImageView zone_item_delete:ImageView"
                + " zone_item_name:TextView"},
    };

    @Test
    public void eachLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
        // Holds one message per failed check; the final assertion prints them all, one per line.
        List<String> missing = new ArrayList<>();
        // The activity's inflater also creates the <fragment>s (their ids differ between layouts).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // row[0] names the layout and row[1] holds its space-separated entries.
        for (String[] row : LAYOUTS) {
            View root;
            try {
                // res reads R.layout by name; a name absent from R throws the checked
                // NoSuchFieldException, which this catch does not take, so the whole test fails at
                // once. A null parent means the root is inflated unattached.
                root = activity.getLayoutInflater().inflate(res("layout", row[0]), null);
            } catch (RuntimeException e) {
                // Inflation errors, such as an unknown view class, are recorded, and the layout's
                // entries are skipped because there is no root to search.
                missing.add(row[0] + " does not inflate: " + e.getMessage());
                continue;
            }
            for (String entry : row[1].split(" ")) {
                // For example "iv_rb:RadioButton!" sets notClickable, and the next line leaves
                // "iv_rb:RadioButton".
                boolean notClickable = entry.endsWith("!");
                entry = entry.replace("!", "");
                // A "^" entry tests the root itself: "^FrameLayout" passes only when the inflated
                // root is a FrameLayout.
                if (entry.startsWith("^")) {
                    if (!type(entry.substring(1)).isInstance(root)) missing.add(row[0] + " root " + entry);
                    continue;
                }
                // A bare id such as "about_logo" gives one part, so its type falls back to View
                // and only its presence is checked.
                String[] p = entry.split(":");
                Class<?> type = type(p.length > 1 ? p[1] : "View");
                // An id name that is not in R.id throws and stops the test instead of being
                // collected.
                int id = res("id", p[0]);
                // Fragments from <fragment> tags are not children of root, so their ids are looked
                // up in the activity's fragment manager; this lookup is not limited to the current
                // layout.
                Object found = Fragment.class.isAssignableFrom(type)
                        ? activity.getFragmentManager().findFragmentById(id) : root.findViewById(id);
                // A view that is absent gives null, and isInstance(null) is false, so it is
                // reported as "is null"; a view of the wrong class is reported with its toString.
                // The clickable check runs only once the class matches.
                if (!type.isInstance(found)) missing.add(row[0] + "/" + entry + " is " + found);
                else if (notClickable && ((View) found).isClickable()) missing.add(row[0] + "/" + entry + " is clickable");
            }
        }
        // The joined messages are the assertion's text, so a failure lists every mismatch
        // together.
        assertEquals(String.join("\n", missing), 0, missing.size());
    }

    @Test
    public void choiceArraysHoldTheValuesTheCodeMaps() {
        // Only built, not set up: reading resources needs no lifecycle calls.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Arrays.toString gives "[a, b, c]", so the comparison fixes both the order and the number
        // of entries.
        assertEquals("[nm, km, mi]", java.util.Arrays.toString(activity.getResources().getStringArray(R.array.dist_units)));
        assertEquals("[3 h, 6 h, 12 h, 24 h]",
                java.util.Arrays.toString(activity.getResources().getStringArray(R.array.gfs_time_steps)));
        assertEquals("[0.25°, 0.5°, 1°, 2°]",
                java.util.Arrays.toString(activity.getResources().getStringArray(R.array.gfs_resoluions)));
        // Only the count of status bar options is pinned, not their text.
        assertEquals(3, activity.getResources().getStringArray(R.array.status_bar_options).length);
        assertEquals("phone", activity.getString(R.string.screen_type));
        // The tag keys are app ids, which View.setTag(int, Object) requires.
        View v = new View(activity);
        // View.setTag(int, Object) throws IllegalArgumentException for a key that is not an app
        // resource id, so this call would fail if KEY were declared some other way.
        v.setTag(R.id.KEY, "k");
        assertNotNull(v.getTag(R.id.KEY));
        // getIntrinsicWidth returns -1 for a drawable with no intrinsic size, so a positive width
        // shows that the drawable has one.
        assertTrue(activity.getResources().getDrawable(R.drawable.clock_dial, null).getIntrinsicWidth() > 0);
        // The check requires the kb string to contain no "%" at all.
        assertFalse(activity.getString(R.string.kb).contains("%"));
    }

    /**
     * Reads the static int R.<type>.<name> through the nested class R$<type>; for example
     * res("id", "btn_show") returns R.id.btn_show. An unknown type throws ClassNotFoundException
     * and an unknown name throws NoSuchFieldException.
     */
    private static int res(String type, String name) throws Exception {
        return Class.forName(R.class.getName() + "$" + type).getField(name).getInt(null);
    }

    /**
     * Turns a class name from LAYOUTS into a Class, testing in this order: DSLV, dotted names,
     * names ending in "Fragment", View or ViewGroup, then everything else.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        if (name.equals("DSLV")) return Class.forName("com.mobeta.android.dslv.DragSortListView");
        // A dotted name is used as is, for example "android.webkit.WebView"; because this test
        // comes before the Fragment one, a fully qualified name ending in Fragment also stays as
        // written.
        if (name.contains(".")) return Class.forName(name);
        // For example "ModelEditorFragment" resolves to
        // com.quariren.android.weather4d.ModelEditorFragment.
        if (name.endsWith("Fragment")) return Class.forName("com.quariren.android.weather4d." + name);
        if (name.equals("View") || name.equals("ViewGroup")) return Class.forName("android.view." + name);
        // Any other short name is taken from android.widget, so "NumberPicker" becomes
        // android.widget.NumberPicker.
        return Class.forName("android.widget." + name);
    }
}
