/*
 * Hosts a single AreaMapView inside the fragment's gl_layout frame, creating it on the first
 * onCreateView and reusing it when the fragment's view is created again. The map follows the
 * fragment's lifecycle: onResume is forwarded to it, and onDestroy releases it.
 */
package com.quariren.android.weather4d;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AreaViewControllerFragment extends Fragment {
    private AreaMapView controller = null;

    /**
     * Requires onCreateView to have run first; until then controller is null.
     */
    public final void setViewport(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
        controller.setArea(minLatitude,maxLatitude,minLongitude,maxLongitude);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_view_controller, container, false);

        FrameLayout gl_layout = (FrameLayout) view.findViewById(R.id.gl_layout);

        // Built only once. Each newly inflated layout gets the same controller moved into it.
        if( controller == null ) {
            controller = new AreaMapView(getActivity(), getActivity().getApplication());
            controller.setActivity(getActivity());

        }

        // The kept controller leaves the layout of the view destroyed before this one.
        if( controller.getParent() != null )
            ((ViewGroup) controller.getParent()).removeView(controller);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // MATCH_PARENT in both directions makes the map fill the frame.
        gl_layout.addView(controller, params);

        // Inflate the layout for this fragment
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if( controller != null ) {

            // Runs only if a view was ever created, since the controller is built lazily.
            controller.releaseController();

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Skipped when no view has been created yet, because the controller does not exist until
        // onCreateView.
        if( controller != null )
            controller.onResume();
    };

}
