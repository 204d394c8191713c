/*
 * Finishes a GRIB load on the UI thread. It dismisses the loading dialog, closes the route editor,
 * and replays the activity's settings and then the global settings into both the grib fragment and
 * the activity. It then fits the view, refreshes labels, listeners and the zone list, and decides
 * on an automatic download. Any exception ends the sequence at that step.
 */
package com.quariren.android.weather4d;

import com.quariren.android.weather4d.settings.GlobalSettingsActivity;

import java.util.Iterator;
import java.util.Map;

final class LoadCompleteRunnable implements Runnable {
    final ExecutorAwaitThread waiter;
    LoadCompleteRunnable(ExecutorAwaitThread _waiter) {

        waiter = _waiter;
    }

    @Override
    public final void run() {
        try {
            waiter.loader.activity.downloadDialog.dismiss();
            waiter.loader.activity.setRouteEditorOpen(false);
            Iterator<Map.Entry<String, String>> it = waiter.loader.activity.settings.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it
                        .next();
                String k = pairs.getKey();
                String v = pairs.getValue();
                waiter.loader.activity.gribFragment.putSetting(k, v);
                waiter.loader.activity.applySetting(k, v);
            }

            // Global settings are applied second, so for a key present in both maps the global
            // value is the one left in effect.
            it = GlobalSettingsActivity.settings.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                String k = pairs.getKey();
                String v = pairs.getValue();
                waiter.loader.activity.gribFragment.putSetting(k, v);
                waiter.loader.activity.applySetting(k, v);
            }

            // With no saved ZoneContext there is no earlier view to restore, so the grid is fitted
            // and moved to the origin.
            if (!waiter.loader.activity.settings.containsKey("ZoneContext")) {
                MainActivity.gribView.fitGrid();
                MainActivity.gribView
                        .moveTo(0, 0);
            }
            waiter.loader.activity.updateModelTexts();
            waiter.loader.activity.observable.notifyListeners();
            waiter.loader.activity.zoneListFragment.refresh();
            waiter.loader.activity.scheduleLayout();
            boolean autoDownload = false;
            if (waiter.loader.activity.getSettingInt("AutoDownload") == 1) {
                autoDownload = true;
            }
            // contextDirty is false only until the first completed load. At that point
            // AutoDownload equal to 1 posts a download 2000 ms later, and any other value sets the
            // flag now. Either way, later loads skip this block.
            if (!waiter.loader.activity.contextDirty) {
                if (autoDownload) {
                    MainActivity.gribView.postDelayed(new AutoDownloadRunnable(this), 2000);
                } else {
                    waiter.loader.activity.contextDirty = true;
                }
            }
        } catch (Exception e) {
        }

    }

}
