/*
 * Records the LED switch as "1" or "0" under NotificationLED in the owner's notificationSettings
 * map, writing the map directly rather than through SettingsCallbacks, then asks the owner's
 * activity to schedule a save.
 */
package com.quariren.android.weather4d.settings;

import android.widget.CompoundButton;

final class NotificationLedListener implements CompoundButton.OnCheckedChangeListener {
    final NotificationsSettingsFragment owner;

    NotificationLedListener(NotificationsSettingsFragment notificationsSettingsFragment) {
        this.owner = notificationsSettingsFragment;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.owner.notificationSettings.put("NotificationLED", "1");
        } else {
            this.owner.notificationSettings.put("NotificationLED", "0");
        }
        this.owner.activity.scheduleSave();
    }
}
