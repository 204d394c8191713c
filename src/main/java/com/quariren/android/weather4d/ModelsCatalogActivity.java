/*
 * Builds a screen listing the weather models from ModelCatalog, grouped and indented by category.
 * The user can tick models and select one to see its details, and the ticked names are returned to
 * the caller. onCreate looks up the detail views, then addGroup walks the catalog's group tree
 * recursively, adding to three parallel lists (checkBoxes, models, modelLayouts) so that one
 * running index identifies a model in all of them. selectModel moves the selection marker and
 * fills the detail pane by that index. Checked states and the selected index are saved by position
 * and restored in onCreate before intent extras are applied and before any check listeners are
 * attached.
 */
package com.quariren.android.weather4d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.ArrayList;

public class ModelsCatalogActivity extends Activity {
    private ModelCatalog.Catalog catalog;
    private LinearLayout catalogContainer = null;
    private AreaViewControllerFragment areaViewController;
    private TextView typeView;
    private TextView descriptionView;
    private TextView gridView;
    private TextView timespanView;
    private TextView timeStepView;
    private TextView parametersView;
    private TextView runsTimeView;
    private TextView runsAvailabilityView;

    /**
     * Kept parallel with models and modelLayouts: the checkbox at position i belongs to
     * models.get(i), because addGroup appends to all three once per model.
     */
    private ArrayList<CheckBox> checkBoxes;
    private ArrayList<ModelCatalog.Model> models;

    // One layout per model, indexed like models above
    private ArrayList<LinearLayout> modelLayouts;

    /**
     * Marker view of the currently selected row, or null if none has been shown yet; selectModel
     * hides it before showing the new one.
     */
    private View selectedIndicator = null;

    /**
     * Position of the selected model in models, saved under "SelectedIndex" in
     * onSaveInstanceState.
     */
    private int selectedIndex;

    /**
     * Linear scan by exact text match, returning the first match. When no model matches it returns
     * models.size(), which callers treat as not found; for example, with three models an unknown
     * name gives 3.
     */
    private int indexOfModel(String modelName)
    {
      int i=0;
      for(ModelCatalog.Model model : models)
      {
          if(model.name.contentEquals(modelName))
          {
              return i;
          }
          i++;
      }
      return i;
    }

    // Running index of the next model added, shared across all groups
    private int modelIndex = 0;

    // Can be called recursively to handle nested categories
    private void addGroup(ModelCatalog.GroupModels group, ViewGroup container, int indentationFactor)
    {
        // Inflated without a parent, so the layout params are set explicitly below before the view
        // is added to container.
        LinearLayout groupView = (LinearLayout) getLayoutInflater().inflate(R.layout.group_model_template, null);

        // 16dp used as a reference indentation between levels
        float scale = getResources().getDisplayMetrics().density;
        // The per-level indent is 16dp times 0.5 when the detail pane exists (typeView found) and
        // 2.5 otherwise, converted to pixels and rounded by +0.5. At density 2.0 with the pane
        // this gives 16 px per level, so a depth of 2 is indented 32 px.
        int indentMargin = (int) (16.0f * (typeView != null ? 0.5f : 2.5f) * scale + 0.5f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top-level groups are passed factor 0, so they get no left margin.
        layoutParams.setMargins(indentMargin * indentationFactor, 0, 0, 0);
        groupView.setLayoutParams(layoutParams);

        ((TextView) groupView.findViewById(R.id.catalog_group_name)).setText(group.name);
        LinearLayout groupContainer = (LinearLayout) groupView.findViewById(R.id.catalog_group_container);

        for(int j=0; j<group.models.size(); j++) {
            // Post-increment gives the first model overall index 0. The value is copied into a
            // final local so each listener keeps its own index.
            final int thisModelIndex = modelIndex++;
            LinearLayout modelView = (LinearLayout) getLayoutInflater().inflate(R.layout.catalog_model_template, null);
            modelLayouts.add(modelView);

            TextView name = (TextView) modelView.findViewById(R.id.catalog_model_name);
            View selector = modelView.findViewById(R.id.model_item_select_indicator);
            CheckBox checkBox = (CheckBox) modelView.findViewById(R.id.catalog_model_checkbox);
            final View catalogModelInfoButton = modelView.findViewById(R.id.model_item_info);
            checkBoxes.add(checkBox);
            // All boxes share one id, so their states are restored by position in onCreate
            checkBox.setSaveEnabled(false);
            // Only rows whose layout has a marker take part; the model with global index 0 starts
            // visible and is recorded as selected, and every other marker starts hidden.
            if(selector != null)
            {
                if (thisModelIndex != 0) {
                    selector.setVisibility(View.INVISIBLE);
                } else {
                    selectedIndicator = selector;
                    selectedIndex = 0;

                }
            }

            ModelCatalog.Model model = group.models.get(j);
            // Appended in the same iteration as checkBoxes and modelLayouts, which keeps the three
            // lists aligned by index.
            models.add(model);
            name.setText(model.name);
            modelView.setOnClickListener(new ModelSelectListener(this, thisModelIndex));

            if(catalogModelInfoButton != null)
            {
                catalogModelInfoButton.setOnClickListener(new ModelInfoClickListener(this, model));
            }

           groupContainer.addView(modelView);
        }

        // Subgroups are built after this group's own models, so their models get later indices.
        // For example, group A with two models and subgroup B with one gives indices 0 and 1 to
        // A's models and 2 to B's. Subgroups are nested inside groupContainer and indented one
        // level deeper.
        for(int j=0; j<group.groups.size(); j++)
        {
            addGroup(group.groups.get(j), groupContainer, indentationFactor+1);
        }
        container.addView(groupView);
    }

    /**
     * The marker moves even when the layout has no detail pane; text fields and the map viewport
     * are updated only when typeView exists.
     */
    final void selectModel(int modelClicked)
    {
        if(selectedIndicator != null)
        {
            selectedIndicator.setVisibility(View.INVISIBLE);
        }
        View modelIndicator = modelLayouts.get(modelClicked).findViewById(R.id.model_item_select_indicator);
        if(modelIndicator != null)
        {
            modelIndicator.setVisibility(View.VISIBLE);
            selectedIndicator = modelIndicator;
        }
        selectedIndex = modelClicked;
        ModelCatalog.Model model = models.get(modelClicked);
        if(typeView != null) {
            typeView.setText(model.type);
            descriptionView.setText(model.description);
            gridView.setText(model.grid);
            timespanView.setText(model.timespanStr);
            timeStepView.setText(model.timeStepStr);

            // The parameters are joined as dash-prefixed lines, for example ["Wind","Rain"]
            // becomes "- Wind\n- Rain"; an empty list leaves the text empty.
            String parameters = "";
            for (int j = 0; j < model.userParameters.size(); j++) {
                if (j == 0) {
                    parameters += "- " + model.userParameters.get(j);
                } else {
                    parameters += "\n- " + model.userParameters.get(j);
                }
            }
            parametersView.setText(parameters);
            runsTimeView.setText(model.runsTime);
            runsAvailabilityView.setText(model.runsAvailability);
            // Frames the area view on the model's latitude and longitude bounds.
            areaViewController.setViewport(model.latMin, model.latMax, model.lonMin, model.lonMax);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before addGroup runs, which fills them.
        checkBoxes = new ArrayList<CheckBox>();
        models = new ArrayList<ModelCatalog.Model>();
        modelLayouts = new ArrayList<LinearLayout>();

        getActionBar().setDisplayHomeAsUpEnabled(true);

        GlobalSettingsActivity.applyStatusBar(this);

        // The whole view tree is built detached and only set as the content view after every group
        // has been added.
        FrameLayout catalogView = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_models_catalog, null);

        //the container for our stuff is initialized
        catalogContainer = (LinearLayout) catalogView.findViewById(R.id.catalog_container);

        typeView = (TextView) catalogView.findViewById(R.id.catalog_model_type);
        descriptionView = (TextView) catalogView.findViewById(R.id.catalog_model_description);
        gridView = (TextView) catalogView.findViewById(R.id.catalog_model_grid);
        timespanView = (TextView) catalogView.findViewById(R.id.catalog_model_timespan);
        timeStepView = (TextView) catalogView.findViewById(R.id.catalog_model_timestep);
        parametersView = (TextView) catalogView.findViewById(R.id.catalog_model_parameters);
        runsTimeView = (TextView) catalogView.findViewById(R.id.catalog_model_runs_time);
        runsAvailabilityView = (TextView) catalogView.findViewById(R.id.catalog_model_runs_availabylity);

        areaViewController = (AreaViewControllerFragment) getFragmentManager().findFragmentById(R.id.catalog_area_view_controller);

        catalog = ModelCatalog.getModelCatalog(this).getCatalog();

        // Add top level groups by calling addGroup on each. addGroup will call itself
        // recursively to handle nested groups.
        for(int i=0; i< catalog.groups.size(); i++)
        {
            addGroup(catalog.groups.get(i), catalogContainer, 0);
        }
        setContentView(catalogView);

        // Saved states are applied by position, which matches only if the catalog rebuilds the
        // same models in the same order. The selection is restored only when the checkbox array
        // was saved.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("CheckBoxesState")) {
                boolean[] checkedStates = savedInstanceState.getBooleanArray("CheckBoxesState");
                for(int i=0; i < checkedStates.length; i++) {
                    checkBoxes.get(i).setChecked(checkedStates[i]);
                }
                selectModel(savedInstanceState.getInt("SelectedIndex"));
            }
        }
        else {
            selectModel(0);  // Default the display to the first model
        }

        // This is supposed to be initialized with one or more model names
        Bundle extras = getIntent().getExtras();

        // Intent extras apply only on a fresh start. After a restore, the saved state takes
        // precedence. The first listed name found in the catalog becomes the selected model.
        if (extras != null && savedInstanceState == null ) {
            if (extras.containsKey("ModelsSelected")) {
                boolean first = true;
                for(String name : extras.getStringArray("ModelsSelected"))
                {
                  // Names absent from the catalog come back as models.size() and are skipped.
                  int index = indexOfModel(name);
                  if(index == models.size())
                      continue;
                  (checkBoxes.get(index)).setChecked(true);
                  // Every listed name found is checked, but only the first found becomes the shown
                  // model.
                  if(first)
                  {
                      selectModel(index);
                      first = false;
                  }
                }
            }
        }
        // Listeners are attached last, so the setChecked calls made during restore and from intent
        // extras do not trigger ModelCheckListener.
        int i = 0;
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setOnCheckedChangeListener(new ModelCheckListener(this, i++));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.models_catalog, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle action bar item clicks here.
        switch(item.getItemId()) {
            case android.R.id.home:
                // Up navigation behaves like back; this branch does not set a result.
                onBackPressed();
                break;
            case R.id.action_done:
                // Names are collected in catalog order, not in the order they arrived in the
                // intent extras.
                ArrayList<String> selected = new ArrayList<String>();
                for (int i = 0; i < checkBoxes.size(); i++) {
                    if (checkBoxes.get(i).isChecked()) {
                        selected.add(models.get(i).name);
                    }
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra("ModelsSelected", selected.toArray(new String[selected.size()]));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored by position so that onCreate can reapply the states to the rebuilt checkbox list.
        boolean[] checkedStates = new boolean[checkBoxes.size()];
        for (int i = 0; i < checkBoxes.size(); i++) {
            checkedStates[i] = checkBoxes.get(i).isChecked();
        }
        bundle.putBooleanArray("CheckBoxesState", checkedStates);
        bundle.putInt("SelectedIndex", selectedIndex);
    }

}
