/*
 * Delayed action that dismisses the SelectionDialog owned by the listener that posted it.
 */
package com.quariren.android.weather4d;

final class DismissRunnable implements Runnable {
    final ActionItemClickListener listener;

    DismissRunnable(ActionItemClickListener listener) {
        this.listener = listener;
    }

    public final void run() {
         listener.popup.dismiss();
    }
};
