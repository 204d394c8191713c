package com.quariren.android.weather4d;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Fragment that holds a {@link com.quariren.android.weather4d.GridViewController}
 * and forwards the grid's parameters to it.
 */
public class GridViewControllerFragment extends Fragment {
	/**
	 * Interface for the host activity. It declares nothing at present.
	 */
	public static interface Host {
	}

	/**
	 * Null until the first onCreateView. fitGrid, setArea, setGrid and setGridStep require it to
	 * exist.
	 */
	private GridViewController controller = null;	// The wrapped View
    
    public GridViewControllerFragment() {
        // Required empty public constructor
    }
    
    
    public final void fitGrid() {
    	controller.fitGrid();
    }
    
    public final void setArea(double minLat, double maxLat, double minLon, double maxLon) {
    	controller.setArea(minLat, maxLat, minLon, maxLon);
    }

    /**
     * Forwards to the controller's setGrid, which stores the values until the surface is ready.
     */
    public final void setGrid(double minLat, double maxLat, double minLon, double maxLon, float step) {
    	controller.setGrid(minLat, maxLat, minLon, maxLon, step);
    }
    
    public final void setGridStep(float step) {
    	controller.setGridStep(step);
    }
    

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String paramOne;
    private String paramTwo;

    private Host host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

	@Override
	public void onPause() {
		super.onPause();
		// Passes pause and resume on to the wrapped view. This is skipped while the view has not
		// been created yet.
		if(controller != null)
			controller.onPause();
	}

	@Override
    public void onResume() {
		super.onResume();
		if(controller != null)
			controller.onResume();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Released in onDestroy rather than when the view is destroyed, because the same
		// controller is reattached to each new layout.
		if(controller != null)
			controller.releaseController();
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_view_controller, container, false);
        FrameLayout glLayout =(FrameLayout)view.findViewById(R.id.gl_layout);

        // Create the wrapped view once and keep it across view re-creations.
    	if (controller == null) {
    		controller = new GridViewController(getActivity(), getActivity().getApplication());
    		controller.setActivity(getActivity());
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
    }

}
