/*
 * Runs when the latitude picker reports a change, and rewrites the edit dialog's latitude text
 * from its working copy through formatLatitude.
 */
package com.quariren.android.weather4d;

final class LatDialogCallback implements RouteEditorFragment.Listener {
    final LatEditClickListener clickListener;

    LatDialogCallback(LatEditClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public final void onChanged() {
        this.clickListener.editor.latValue.setText(RouteEditorFragment.formatLatitude(this.clickListener.editor.working.latitude));
    }
}
