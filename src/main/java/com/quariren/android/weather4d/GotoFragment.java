/*
 * Shows the current goto target read from the activity's pendingValues table: waypoint latitude
 * and longitude, distance, bearing, cross-track error and ETA. It registers on the activity's
 * notifier in onCreate and unregisters in onDetach, and each notification calls update, which
 * copies those strings into the text views. onCreateView must have run before update, since update
 * writes to the views found there. onCreateView also calls update once, so the panel is filled
 * before the first notification. The cancel and restart buttons forward to listeners that drive
 * the map view.
 */
package com.quariren.android.weather4d;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

public final class GotoFragment extends Fragment implements Observer {
  MainActivity mainActivity;
  /**
   * The same Hashtable object as mainActivity.pendingValues, not a copy, so update sees values
   * written there later.
   */
  Hashtable<String, String> settings;
  TextView gotoLat;
  TextView gotoLon;
  TextView gotoDistance;
  TextView gotoBearing;
  TextView gotoXte;
  TextView gotoEta;
  View cancelView;
  View restartView;

  /**
   * The arguments bundle stays empty; the fragment takes everything from the activity instead.
   */
  static GotoFragment newInstance() {
    GotoFragment gotofragment = new GotoFragment();
    Bundle bundle = new Bundle();
    gotofragment.setArguments(bundle);
    return gotofragment;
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
    View view = inflater.inflate(R.layout.fragment_navigation_goto, viewgroup, false);
    gotoLat = (TextView) view.findViewById(R.id.goto_lat);
    gotoLon = (TextView) view.findViewById(R.id.goto_lon);
    gotoDistance = (TextView) view.findViewById(R.id.goto_distance);
    gotoBearing = (TextView) view.findViewById(R.id.goto_bearing);
    gotoXte = (TextView) view.findViewById(R.id.goto_xte);
    gotoEta = (TextView) view.findViewById(R.id.goto_eta);
    cancelView = view.findViewById(R.id.goto_cancel);
    restartView = view.findViewById(R.id.goto_restart);
    cancelView.setOnClickListener(new GotoCancelClickListener(this));
    restartView.setOnClickListener(new GotoRestartClickListener(this));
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
    gotoLat.setText(settings.get("WLAT"));
    gotoLon.setText(settings.get("WLON"));
    gotoDistance.setText(settings.get("DTW"));
    gotoBearing.setText(settings.get("BTW"));
    gotoXte.setText(settings.get("XTE"));
    // A missing ETA or "---" shows "---" alone; otherwise ETA and EDA are joined with one space,
    // e.g. "14:30 12/05".
    if (settings.get("ETA") == null || settings.get("ETA").contentEquals("---"))
      gotoEta.setText("---");
    else
      gotoEta.setText((new StringBuilder()).append(settings.get("ETA")).append(" ").append(settings.get("EDA")).toString());
  }
}
