/*
 * Waits off the UI thread for the model-load pool to finish: shutdown accepts no new tasks,
 * awaitTermination blocks for up to 120 seconds, and LoadCompleteRunnable is then posted to the UI
 * thread.
 */
package com.quariren.android.weather4d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class ExecutorAwaitThread extends Thread {
	
	final GribLoadStarter loader;
    private final ExecutorService threadPoolExecutor;
	ExecutorAwaitThread(GribLoadStarter _loader, ExecutorService _threadPoolExecutor) {
		
		loader = _loader;
    	threadPoolExecutor = _threadPoolExecutor;
	}

	@Override
	public final void run() {
	
        try {
            threadPoolExecutor.shutdown();
            threadPoolExecutor.awaitTermination(120, TimeUnit.SECONDS);
            // This post also happens when the wait times out. An exception such as an interrupt
            // skips it.
            loader.activity.runOnUiThread(new LoadCompleteRunnable(this));
        } catch (Exception e) {
        }
		
	}
}
