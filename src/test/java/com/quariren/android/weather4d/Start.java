package com.quariren.android.weather4d;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test: surefire runs it only when named with -Dtest=Start). Robolectric is
 * the app's host here: this creates MainActivity as on a new device (first start, install,
 * restart), plays the GL thread's part, runs the main looper, and prints what the main screen shows.
 * The local servers are started around it by stubs/run.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void mainScreen() throws Exception {
        MainActivity main = MainScreen.start();
        // The engine sends the instrument values with each frame: one frame after the zone's load.
        MainActivity.gribView.renderer.onDrawFrame(null);
        // The HUD hides while the screen settles (menu, push registration) and shows again.
        MainScreen.runUntil(() -> main.hudContainer.getVisibility() == View.VISIBLE && !main.transitioning, 5000);
        StringBuilder out = new StringBuilder("\n==== Weather4D main screen ====\n");
        out.append("Title:    ").append(main.getActionBar().getTitle()).append('\n');
        out.append("Subtitle: ").append(main.getActionBar().getSubtitle()).append('\n');
        out.append("Zones:\n");
        ListView list = main.zoneListFragment.mListview;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(i == main.zoneListFragment.getSelectedIndex() ? "  * " : "    ")
                    .append(((TextView) row.findViewById(R.id.zone_item_name)).getText()).append("  ")
                    .append(((TextView) row.findViewById(R.id.zone_item_detail)).getText()).append('\n');
        }
        out.append("Model labels: [").append(main.model1Text.getText()).append("] [")
                .append(main.model2Text.getText()).append("]\n");
        out.append("HUD:");
        appendTexts(out, main.hudContainer);
        out.append("\n==============================\n");
        System.out.println(out);
    }

    private static void appendTexts(StringBuilder out, View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) out.append(" [").append(text).append(']');
        } else if (view instanceof SimpleTextView) {
            String text = ((SimpleTextView) view).getText();
            if (text != null && text.length() > 0) out.append(" [").append(text).append(']');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) appendTexts(out, group.getChildAt(i));
        }
    }
}
