/*
 * Click handler that flips the fragment's paused flag and swaps the button icon to match.
 */
package com.quariren.android.weather4d.settings;

import android.view.View;

import com.quariren.android.weather4d.R;

final class PlayPauseClickListener
        implements View.OnClickListener {
    final MapSettings fragment;

    PlayPauseClickListener(MapSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The icon shows the action the next click will take: pause while running and play while
        // paused.
        if (fragment.paused) {
            fragment.paused = false;
            fragment.playPauseView.setImageResource(R.drawable.ic_action_pause);
        } else {
            fragment.paused = true;
            fragment.playPauseView.setImageResource(R.drawable.ic_action_play);
        }
    }
}
