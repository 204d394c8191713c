/*
 * Broadcast receiver that forwards a received sentence and its type to the MapSettings fragment,
 * which it looks up by the tag "NavigationSettings". That tag is set when the navigation screen is
 * opened.
 */
package com.quariren.android.weather4d.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NavigationSettingsReceiver
        extends BroadcastReceiver {
    final GlobalSettingsActivity activity;

    NavigationSettingsReceiver(GlobalSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are dropped.
        if (intent.getExtras() == null) {
            return;
        }
        // find the appropriate fragment
        MapSettings fragment = (MapSettings) activity
                .getFragmentManager().findFragmentByTag("NavigationSettings");
        // Nothing is delivered while that screen is not in the fragment manager.
        if (fragment == null) {
            return;
        }
        // A missing "Type" extra arrives as 0 and a missing "Sentence" extra arrives as null.
        fragment.onSentenceReceived(intent.getIntExtra("Type", 0),
                intent.getStringExtra("Sentence"));
    }
}
