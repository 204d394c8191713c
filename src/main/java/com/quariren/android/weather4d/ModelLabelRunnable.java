/*
 * Writes a model's name, run hour and a down arrow, such as "NAME 06Z ▼", into its pane's label.
 * Position 0 fills model1Text, and also model2Text when the zone lists exactly one model. Position
 * 1 fills model2Text, and higher positions change nothing.
 */
package com.quariren.android.weather4d;

final class ModelLabelRunnable implements Runnable {
	
	final ModelLoadRunnable parent;
    private final int positionId;
    private final Zone.Model model;
    
    ModelLabelRunnable(ModelLoadRunnable _parent, int _positionId, Zone.Model _model) {
		
		parent = _parent;
		positionId = _positionId;
		model = _model;
	}

	@Override
	public final void run() {
        if (positionId == 0) {
        	parent.loader.activity.model1Text.setText(model.name + " " + model.run + "Z  \u25bc");
            if (MainActivity.currentZone.models.size() == 1) {
            	parent.loader.activity.model2Text.setText(model.name + " " + model.run + "Z  \u25bc");
            }
        }
        if (positionId == 1) {
        	parent.loader.activity.model2Text.setText(model.name + " " + model.run + "Z  \u25bc");
        }				
	}
}
