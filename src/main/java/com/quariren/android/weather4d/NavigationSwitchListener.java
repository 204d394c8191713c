/*
 * Reacts to the navigation switch. It stores NavigationEnabled as 1 or 0 through the panel's
 * setSetting, lets the activity start navigation, then refreshes the panel's buttons.
 */
package com.quariren.android.weather4d;

import android.widget.CompoundButton;

final class NavigationSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final NavigationFragment parent;

    NavigationSwitchListener(NavigationFragment parent) {
        this.parent = parent;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        parent.setSetting("NavigationEnabled", flag ? "1" : "0");
        // The NMEA reader follows the switch.
        parent.mainActivity.startNavigation();
        // Called last so the buttons are evaluated after the setting was written.
        parent.updateNavigationButtons();
    }
}
