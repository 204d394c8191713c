package com.quariren.android.weather4d;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edits one model of the zone in ZoneEditorActivity: its parameters, resolution, time step and
 * forecast timespan. The listeners write the zone's copy (config) and call
 * ZoneEditorActivity.onModelChanged.
 */
public class ModelEditorFragment extends Fragment {

    /**
     * Catalog entry of the edited model: parameter list and longest timespan.
     */
    ModelCatalog.Model model;
    /**
     * The zone's copy of the model, changed in place.
     */
    Zone.Model config;
    /**
     * Resolution label.
     */
    TextView resolutionView;
    TextView timespanView;

    private View rootView;
    private LinearLayout paramsLayout;
    TextView timeStepView;

    /**
     * Gives the parameter check boxes their editor.
     */
    final class ParamSelection {
        final ModelEditorFragment editor = ModelEditorFragment.this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_model_editor, container, false);
        paramsLayout = (LinearLayout) rootView.findViewById(R.id.model_editor_params);
        resolutionView = (TextView) rootView.findViewById(R.id.model_editor_resolution_value);
        timeStepView = (TextView) rootView.findViewById(R.id.model_editor_time_step_value);
        timespanView = (TextView) rootView.findViewById(R.id.model_editor_timespan_value);

        rootView.findViewById(R.id.model_editor_resolution).setOnClickListener(new ResolutionClickListener(this));
        rootView.findViewById(R.id.model_editor_time_step).setOnClickListener(new TimeStepClickListener(this));
        rootView.findViewById(R.id.model_editor_timespan).setOnClickListener(new TimespanClickListener(this));

        setModel(config);
        return rootView;
    }

    Zone.Model getModel() {
        return config;
    }

    /**
     * Shows the given zone model, or clears the editor when it is null or not in the catalog.
     */
    void setModel(Zone.Model m) {
        config = m;
        model = (m == null) ? null : ModelCatalog.getModelCatalog(getActivity()).findModel(m.name);
        if (rootView == null) return;

        paramsLayout.removeAllViews();
        if (model == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);

        // One check box per catalog parameter, tagged with its index in codeParameters
        ParamSelection selection = new ParamSelection();
        for (int i = 0; i < model.codeParameters.size(); i++) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(model.userParameters.get(i));
            box.setChecked(config.params.contains(model.codeParameters.get(i)));
            box.setTag(Integer.valueOf(i));
            box.setOnClickListener(new ParamCheckListener(selection));
            paramsLayout.addView(box);
        }

        Resources res = getResources();
        // Same rows as ResolutionClickListener and TimeStepClickListener
        String[] resolutions = res.getStringArray(R.array.gfs_resoluions);
        float[] steps = {0.25f, 0.5f, 1.0f, 2.0f};
        resolutionView.setText(config.gridStep + "°");
        for (int i = 0; i < steps.length; i++)
            if (config.gridStep == steps[i]) resolutionView.setText(resolutions[i]);

        String[] timeSteps = res.getStringArray(R.array.gfs_time_steps);
        int[] minutes = {180, 360, 720, 1440};
        int hours = config.timeStep / 60;
        timeStepView.setText(hours + " " + res.getString(hours == 1 ? R.string.hour : R.string.hours));
        for (int i = 0; i < minutes.length; i++)
            if (config.timeStep == minutes[i]) timeStepView.setText(timeSteps[i]);

        // Same labels as TimespanChoiceListener
        if (config.timeStep == 60) {
            timespanView.setText(config.timespan + " " + res.getString(config.timespan == 1 ? R.string.hour : R.string.hours));
        } else {
            int days = config.timespan / 24;
            timespanView.setText(days + " " + res.getString(days == 1 ? R.string.day : R.string.days));
        }
    }
}
