/*
 * Shows catalog details of the model named by the "ModelName" intent extra. It finds the model by
 * a depth-first search of the catalog groups, fills the text views, and sets the area fragment's
 * viewport to the model's bounds. Without extras it stops after setting the layout, before the
 * action bar is set up. If no model matches, the views keep their layout contents.
 */
package com.quariren.android.weather4d;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

public class InfoModelActivity extends Activity {
	private TextView typeView;
	private TextView descriptionView;
	private TextView gridView;
	private TextView timespanView;
	private TextView timeStepView;
	private TextView parametersView;
	private TextView runsTimeView;
	private TextView runsAvailabilityView;

	private AreaViewControllerFragment areaFragment;
	
	/**
	 * Checks the group's own models before recursing into its subgroups in order, returning the
	 * first exact, case-sensitive name match, or null when nothing matches.
	 */
	private ModelCatalog.Model findModel(ModelCatalog.GroupModels g, String modelName) {
		for(ModelCatalog.Model m: g.models)
			if(m.name.contentEquals(modelName)) return m;
		for(ModelCatalog.GroupModels g2: g.groups) {
			ModelCatalog.Model m = findModel(g2, modelName);
			if(m != null) return m;
		}
		
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_info_model);
	    
	    Bundle extras = getIntent().getExtras();
	    if(extras == null) return;
	    String modelName = extras.getString("ModelName");

	    // Set ActionBar's Back button as a toggle button
	    ActionBar mainActionBar = getActionBar();
	    mainActionBar.setDisplayHomeAsUpEnabled(true);
	    mainActionBar.setTitle(modelName);
	    					    
		// Apply custom Status bar
		GlobalSettingsActivity.applyStatusBar(this);
		
		typeView = (TextView)findViewById(R.id.catalog_model_type);
		descriptionView = (TextView)findViewById(R.id.catalog_model_description);
		gridView = (TextView)findViewById(R.id.catalog_model_grid);
		timespanView = (TextView)findViewById(R.id.catalog_model_timespan);
		timeStepView = (TextView)findViewById(R.id.catalog_model_timestep);
		parametersView = (TextView)findViewById(R.id.catalog_model_parameters);
		runsTimeView = (TextView)findViewById(R.id.catalog_model_runs_time);
		runsAvailabilityView = (TextView)findViewById(R.id.catalog_model_runs_availabylity);
		
		areaFragment = (AreaViewControllerFragment) getFragmentManager().findFragmentById(R.id.catalog_area_view_controller);
		
		// Find the model
		ModelCatalog catalog = ModelCatalog.getModelCatalog(this);
		ModelCatalog.Catalog homeGroup = catalog.getCatalog();
		ModelCatalog.Model model = null;
		// Only the catalog's groups are searched, in order, stopping at the first group whose
		// subtree holds the name.
		for(ModelCatalog.GroupModels g: homeGroup.groups) {
			model = findModel(g, modelName);
			if(model != null) break;
		}
		if(model == null) return;
		
		typeView.setText(model.type);
		descriptionView.setText(model.description);
		gridView.setText(model.grid);
		timespanView.setText(model.timespanStr);
		timeStepView.setText(model.timeStepStr);
		String params = "";
		// Prefixes each parameter with "- " and joins them by newlines with none at the end;
		// ["Wind", "Rain"] gives "- Wind\n- Rain", and an empty list gives "".
		for(int i = 0; i < model.userParameters.size(); i++) {
			if(i == 0) {
				params += "- " + model.userParameters.get(i);
			} else {
				params += "\n- " + model.userParameters.get(i);
			}
		}
		parametersView.setText(params);
		runsTimeView.setText(model.runsTime);
		runsAvailabilityView.setText(model.runsAvailability);
		
		// The area view is framed on the model's latitude and longitude bounds.
		areaFragment.setViewport(model.latMin, model.latMax, model.lonMin, model.lonMax);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.info_model, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			//  Go back to previous view
			case android.R.id.home: {
			    onBackPressed();
			}
			break;
			default:
			break;
		}
	    return true;
	}
}
