/*
 * Navigation panel with the navigation on/off switch and the goto, route and create-route buttons.
 * It also hosts a child fragment for the active navigation mode, read from the NavMode entry of
 * the activity's pendingValues. On view creation a GotoFragment or RouteFragment is placed in the
 * child container for Goto or Route, and on each notifier update a change to Free removes that
 * child. Setting changes go through setSetting, which writes the global settings map, the map view
 * and the activity, then saves. The fragment observes the activity's notifier from onCreate to
 * onDetach.
 */
package com.quariren.android.weather4d;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

public final class NavigationFragment extends Fragment implements Observer {
  MainActivity mainActivity;
  /**
   * Shared reference to the activity's pendingValues, read here for NavMode.
   */
  Hashtable<String, String> settings;
  /**
   * The child currently in the navigation container, or null; GotoClickListener also sets it.
   */
  Fragment childFragment;
  /**
   * Points at GlobalSettingsActivity.settings after onCreate; while it is null, setSetting does
   * nothing.
   */
  public HashMap<String, String> settingsMap = null;
  /**
   * Last NavMode seen, which update uses to detect a change into Free.
   */
  String navMode;
  Switch navigationSwitch;
  View gotoView;
  View routeView;
  TextView gotoTitle;
  TextView createRouteTitle;
  ImageView gotoIcon;
  ImageView createRouteIcon;
  View createRouteView;

  static NavigationFragment newInstance() {
    NavigationFragment navigationfragment = new NavigationFragment();
    Bundle bundle = new Bundle();
    navigationfragment.setArguments(bundle);
    return navigationfragment;
  }

  public final void setSetting(String key, String value) {
    // Before onCreate the map is null and the call is ignored. Otherwise the value goes to the
    // map, to the map view if one exists and to the activity, and then all settings are saved.
    if (settingsMap != null) {
      settingsMap.put(key, value);
      if (MainActivity.gribView != null)
        MainActivity.gribView.putSetting(key, value);
      mainActivity.applySetting(key, value);
      GlobalSettingsActivity.save(mainActivity);
    }
  }

  /**
   * Goto needs navigation enabled and a target mode other than disabled, while create-route needs
   * only the target mode; each button's view, title and icon follow its own test.
   */
  final void updateNavigationButtons() {
    if (GlobalSettingsActivity.getInt("NavigationEnabled") == 1 && mainActivity.getTargetMode() != MapLayer.MODE_DISABLED) {
      gotoView.setEnabled(true);
      gotoTitle.setEnabled(true);
      gotoIcon.setImageResource(R.drawable.ic_target_on);
    } else {
      gotoView.setEnabled(false);
      gotoTitle.setEnabled(false);
      gotoIcon.setImageResource(R.drawable.ic_target_disabled);
    }
    if (mainActivity.getTargetMode() != MapLayer.MODE_DISABLED) {
      createRouteView.setEnabled(true);
      createRouteTitle.setEnabled(true);
      createRouteIcon.setImageResource(R.drawable.ic_target_on);
    } else {
      createRouteView.setEnabled(false);
      createRouteTitle.setEnabled(false);
      createRouteIcon.setImageResource(R.drawable.ic_target_disabled);
    }
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    mainActivity = (MainActivity) getActivity();
    settings = mainActivity.pendingValues;
    navMode = settings.get("NavMode");
    mainActivity.notifier.addObserver(this);
    settingsMap = GlobalSettingsActivity.settings;
  }

  @Override
  final public  View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
    View view = inflater.inflate(R.layout.fragment_navigation, viewgroup, false);
    navigationSwitch = (Switch) view.findViewById(R.id.navigation_switch);
    // The switch state is set before its listener is attached, so this initial state does not fire
    // NavigationSwitchListener.
    navigationSwitch.setChecked(GlobalSettingsActivity.getInt("NavigationEnabled") == 1);
    navigationSwitch.setOnCheckedChangeListener(new NavigationSwitchListener(this));
    gotoView = view.findViewById(R.id.navigation_goto);
    gotoTitle = (TextView) view.findViewById(R.id.navigation_goto_title);
    gotoIcon = (ImageView) view.findViewById(R.id.navigation_goto_icon);
    gotoView.setOnClickListener(new GotoClickListener(this));
    routeView = view.findViewById(R.id.navigation_route);
    routeView.setOnClickListener(new RouteClickListener(this));
    createRouteView = view.findViewById(R.id.navigation_create_route);
    createRouteTitle = (TextView) view.findViewById(R.id.navigation_create_route_title);
    createRouteIcon = (ImageView) view.findViewById(R.id.navigation_create_route_ic);
    createRouteView.setOnClickListener(new CreateRouteClickListener(this));
    updateNavigationButtons();
    // The child fragment matches the stored mode; Free or any other value leaves the container
    // empty.
    String mode = mainActivity.pendingValues.get("NavMode");
    if (mode != null) {
      if (mode.contentEquals("Goto")) {
        childFragment = GotoFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.navigation_fragment_container, childFragment).commit();
      }
      if (mode.contentEquals("Route")) {
        RouteFragment routefragment = new RouteFragment();
        Bundle args = new Bundle();
        routefragment.setArguments(args);
        childFragment = routefragment;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.navigation_fragment_container, childFragment).commit();
      }
    }
    return view;
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    mainActivity.notifier.deleteObserver(this);
  }

  @Override
  public final void update(Observable observable, Object obj) {
    String mode = settings.get("NavMode");
    if (mode != null) {
      // Only a change into Free from another known mode removes the child. With navMode still
      // null, e.g. null then Free, nothing is removed. Entering Goto or Route adds nothing here.
      if (navMode != null && mode.contentEquals("Free") && !navMode.contentEquals("Free") && childFragment != null) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        transaction.remove(childFragment).commit();
        childFragment = null;
      }
      // A null NavMode leaves navMode unchanged.
      navMode = mode;
    }
  }
}
