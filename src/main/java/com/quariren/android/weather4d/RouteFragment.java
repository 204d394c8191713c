/*
 * Route navigation panel showing the active waypoint's data, the route's name, its remaining
 * distance and waypoint count, and ETAs for the next waypoint and the whole route. Values come
 * from the activity's pendingValues (WPI, WLAT, DTW, DTR, ETA, ETA0 and others) plus the current
 * zone's route at CurrentRouteIndex. It observes the activity's notifier between onCreate and
 * onDetach and redraws in update. onCreateView must run first, since update writes to its views.
 * The static activateRoute hands a route's coordinates to the map view, and both the restart and
 * waypoint listeners use it.
 */
package com.quariren.android.weather4d;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public final class RouteFragment extends Fragment implements Observer {
  MainActivity mainActivity;
  Hashtable<String, String> settings;
  TextView gotoLat;
  TextView gotoLon;
  TextView gotoDistance;
  TextView gotoBearing;
  TextView gotoXte;
  TextView gotoEta;
  TextView routeEta;
  View gotoCancel;
  View gotoRestart;
  TextView routeName;
  TextView routeDistance;
  TextView routeWaypoints;
  View actifWpView;
  TextView actifWpValue;
  /**
   * Read once in onCreateView: 0 is nautical miles, 1 kilometres and 2 statute miles; any other
   * value leaves the stored distance text.
   */
  private int distanceUnit = 0;

  // Sends the route's waypoints to the map view, starting at the given waypoint.
  static void activateRoute(Route route, int waypointIndex) {
    // Both arrays are sized to the waypoint count and filled in list order, so index j of each is
    // waypoint j.
    double latitudes[] = new double[route.waypoints.size()];
    double longitudes[] = new double[route.waypoints.size()];
    int j = 0;
    for (Route.Waypoint waypoint : route.waypoints) {
      latitudes[j] = waypoint.latitude;
      longitudes[j] = waypoint.longitude;
      j++;
    }
    // waypointIndex is passed through unchanged; WaypointDialogClickListener can pass -1 for its
    // disabled entry.
    MainActivity.gribView.setRoute(latitudes, longitudes, waypointIndex);
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    mainActivity = (MainActivity) getActivity();
    settings = mainActivity.pendingValues;
    mainActivity.notifier.addObserver(this);
  }

  @Override
  final public  View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
    distanceUnit = GlobalSettingsActivity.getInt("DistanceUnit");
    View view = inflater.inflate(R.layout.fragment_navigation_route, viewgroup, false);
    gotoLat = (TextView) view.findViewById(R.id.goto_lat);
    gotoLon = (TextView) view.findViewById(R.id.goto_lon);
    gotoDistance = (TextView) view.findViewById(R.id.goto_distance);
    gotoBearing = (TextView) view.findViewById(R.id.goto_bearing);
    gotoXte = (TextView) view.findViewById(R.id.goto_xte);
    gotoEta = (TextView) view.findViewById(R.id.goto_eta);
    routeEta = (TextView) view.findViewById(R.id.route_eta);
    routeName = (TextView) view.findViewById(R.id.route_name);
    routeDistance = (TextView) view.findViewById(R.id.route_distance);
    gotoCancel = view.findViewById(R.id.goto_cancel);
    gotoRestart = view.findViewById(R.id.goto_restart);
    gotoCancel.setOnClickListener(new RouteCancelClickListener(this));
    gotoRestart.setOnClickListener(new RouteRestartClickListener(this));
    routeWaypoints = (TextView) view.findViewById(R.id.route_waypoints_value);
    actifWpValue = (TextView) view.findViewById(R.id.actif_wp_value);
    actifWpView = view.findViewById(R.id.actif_wp);
    actifWpView.setOnClickListener(new WaypointClickListener(this));
    update(null, null);
    return view;
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    mainActivity.notifier.deleteObserver(this);
  }

  @Override
  public final void update(Observable observable, Object obj) {
    int waypointIndex = -1;

    // A missing or unparsable WPI leaves -1, meaning no active waypoint.
    if (settings.get("WPI") != null)
      try {
        waypointIndex = Integer.parseInt(settings.get("WPI"));
      } catch (Exception exception) {
      }
    gotoLat.setText(settings.get("WLAT"));
    gotoLon.setText(settings.get("WLON"));
    gotoDistance.setText(settings.get("DTW"));
    gotoBearing.setText(settings.get("BTW"));
    gotoXte.setText(settings.get("XTE"));
    routeDistance.setText(settings.get("DTR"));
    // -1 means no route selected, as RouteCancelClickListener writes it.
    int routeIndex = mainActivity.getSettingInt("CurrentRouteIndex");
    // The active-waypoint row is visible only for NavEnabled "1" and gone for any other value.
    if (settings.get("NavEnabled").contentEquals("1"))
      actifWpView.setVisibility(View.VISIBLE);
    else
      actifWpView.setVisibility(View.GONE);
    // With no active waypoint the row shows the disabled label. Otherwise, for a valid route
    // index, it names the waypoint and the count shows the waypoints left: 5 waypoints with WPI 2
    // gives 3.
    if (waypointIndex == -1)
      actifWpValue.setText(getResources().getString(R.string.wp_disabled));
    else
    if (routeIndex != -1 && routeIndex < mainActivity.getCurrentZone().routes.size()) {
      Route route = mainActivity.getCurrentZone().routes.get(routeIndex);
      // A WPI past the end of the route leaves the previous name in place.
      if (waypointIndex < route.waypoints.size())
        actifWpValue.setText(route.waypoints.get(waypointIndex).name);
      routeWaypoints.setText((new StringBuilder()).append(route.waypoints.size() - waypointIndex).toString());
    }

    // Route name and waypoint count are filled whenever the route index is valid; the full count
    // is used only when no waypoint is active.
    if (routeIndex != -1 && routeIndex < mainActivity.getCurrentZone().routes.size()) {
      Route route = mainActivity.getCurrentZone().routes.get(routeIndex);
      if (waypointIndex == -1)
        routeWaypoints.setText((new StringBuilder()).append(route.waypoints.size()).toString());
      routeName.setText(route.name);
      // "---" means no live route distance, so the total comes from the last waypoint's
      // cumulativeDistance, in nm; a route without waypoints keeps "---".
      if (routeDistance.getText().toString().contentEquals("---") && !route.waypoints.isEmpty()) {
        Route.Waypoint waypoint = route.waypoints.get(route.waypoints.size() - 1);
        // From nm, 1 nm is taken as about 1.852 km or 1.1508 mi, so 10.0 nm shows as 18.5 km or
        // 11.5 mi.
        if (distanceUnit == 0)
          routeDistance.setText(String.format(Locale.US,"%.1f nm",  waypoint.cumulativeDistance));
        if (distanceUnit == 1)
          routeDistance.setText(String.format(Locale.US,"%.1f km",  waypoint.cumulativeDistance * 1.8519840240478516));
        if (distanceUnit == 2)
          routeDistance.setText(String.format(Locale.US,"%.1f mi",  waypoint.cumulativeDistance * 1.1507694721221924));
      }
    }

    // Route ETA pairs ETA with EDA and leg ETA pairs ETA0 with EDT0; a missing value or "---"
    // shows "---".
    if (settings.get("ETA") == null || settings.get("ETA").contentEquals("---"))
      routeEta.setText("---");
    else
      routeEta.setText((new StringBuilder()).append(settings.get("ETA")).append(" ").append(settings.get("EDA")).toString());
    if (settings.get("ETA0") == null || settings.get("ETA0").contentEquals("---"))
      gotoEta.setText("---");
    else
      gotoEta.setText((new StringBuilder()).append(settings.get("ETA0")).append(" ").append(settings.get("EDT0")).toString());
  }
}
