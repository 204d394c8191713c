package com.quariren.android.weather4d;

/**
 * Starts an automatic download of the current zone, reaching the activity through the
 * LoadCompleteRunnable, ExecutorAwaitThread and GribLoadStarter chain.
 */
final class AutoDownloadRunnable implements Runnable{
	final LoadCompleteRunnable parent;

    AutoDownloadRunnable(LoadCompleteRunnable _parent) {

        parent = _parent;
    }

    @Override
    public final void run() {
        // Setting contextDirty keeps LoadCompleteRunnable from scheduling another automatic
        // download on later loads.
        parent.waiter.loader.activity.contextDirty = true;
        parent.waiter.loader.activity.dataLoader.startDownload(
                MainActivity.currentZone, MainActivity.gribView, false, true);
        parent.waiter.loader.activity.progressBar.start();
        parent.waiter.loader.activity.scheduleLayout();
    }

}
