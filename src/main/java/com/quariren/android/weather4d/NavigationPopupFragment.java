/*
 * Popup built on QuickPopupFragment and anchored to a view; it hosts a NavigationFragment in its
 * root container. The activity is kept in a static field set by newInstance, and onDestroyView
 * uses it to clear the activity's navDialog.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NavigationPopupFragment extends QuickPopupFragment {
  /**
   * Static, so the most recent newInstance call decides which activity onDestroyView updates.
   */
  static Activity activity;
  private NavigationFragment navigationFragment;

  static NavigationPopupFragment newInstance(Activity activity1, View view) {
    activity = activity1;
    NavigationPopupFragment navpopupfragment = new NavigationPopupFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("ResId", R.layout.navigation_popup);
    navpopupfragment.setAnchorView(view);
    navpopupfragment.setArguments(bundle);
    return navpopupfragment;
  }

  /**
   * Pops this popup's child back stack, which holds the RouteSelectorFragment that
   * RouteClickListener adds with addToBackStack.
   */
  final void dismissPopup() {
    getChildFragmentManager().popBackStack();
  }

  @Override
  final public  View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
    View view = super.onCreateView(inflater, viewgroup, bundle);
    navigationFragment = NavigationFragment.newInstance();
    // NavigationFragment goes into this popup's own child manager, so its getFragmentManager
    // returns this manager.
    getChildFragmentManager().beginTransaction().add(R.id.root_navigation_fragment_container, navigationFragment).commit();
    return view;
  }

  @Override
  final public  void onDestroyView() {
    super.onDestroyView();
    ((MainActivity) activity).navDialog = null;
  }
}
