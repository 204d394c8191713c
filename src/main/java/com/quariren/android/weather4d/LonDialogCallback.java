/*
 * Runs when the longitude picker reports a change, and rewrites the edit dialog's longitude text
 * from its working copy through formatLongitude.
 */
package com.quariren.android.weather4d;

final class LonDialogCallback implements RouteEditorFragment.Listener {
    final LonEditClickListener clickListener;

    LonDialogCallback(LonEditClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public final void onChanged() {
        this.clickListener.editor.lonValue.setText(RouteEditorFragment.formatLongitude(this.clickListener.editor.working.longitude));
    }
}
