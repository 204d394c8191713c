package com.quariren.android.weather4d;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GribViewControllerFragment extends Fragment {
    public GribViewController controller = null;	// The wrapped View
    public FrameLayout glLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
    	// Let the system create the fragment wrapper container view from XML.
        View view = inflater.inflate(R.layout.fragment_grib_view_controller, container, false);
        glLayout =(FrameLayout)view.findViewById(R.id.gl_layout);

        // Create the wrapped view once and keep it across view re-creations.
    	if (controller == null) {
    		controller = new GribViewController(getActivity(), getActivity().getApplication());
    		controller.setActivity(getActivity());
    		// The GL context is kept across pauses, and this fragment does not pass onPause or
    		// onResume on to the controller.
    		controller.setPreserveEGLContextOnPause(true);
    	}
    	
    	// The kept controller leaves the layout of the view destroyed before this one.
    	if (controller.getParent() != null)
    		((ViewGroup) controller.getParent()).removeView(controller);
    	ViewGroup.LayoutParams	params = new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	glLayout.addView(controller, params);

        return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released only here, not when the view is destroyed, because the controller outlives view
		// re-creation.
		if(controller != null)
			controller.releaseController();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
    public void onResume() {
		super.onResume();
    }
    
    /**
     * Requires onCreateView to have run, since the controller is null until then.
     */
    public final void putSetting(String key, String val) {
    	controller.putSetting(key, val);
    }
}
