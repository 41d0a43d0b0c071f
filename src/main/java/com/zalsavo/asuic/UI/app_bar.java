package com.zalsavo.asuic.UI;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Wires the back icon of an app bar found by tag.
 */
public class app_bar
{

    // Enable Back Button in App Bar
    // - back button must have "tag=app_bar_back_icon"
    // - Listen with onClick
    // type - FRAGMENT, ACTIVITY
    public static void back_button_enable(FragmentActivity activity, View app_bar_view, String type)
    {
        // get back button view
        View back_button = app_bar_view.findViewWithTag("app_bar_back_icon");

        // Enable Back Button
        if (back_button != null) {

            // On Click Back Button
            back_button.setOnClickListener(new View.OnClickListener() {

                // If no view is tagged app_bar_back_icon, nothing is attached. Any type other than
                // FRAGMENT or ACTIVITY attaches a listener that does nothing.
                @Override public void onClick(View view) {

                    // FRAGMENT - For Fragment On Back button - popBackStackImmediate()
                    if ("FRAGMENT".equals(type)) {
                        // Pops the top back-stack entry synchronously. On an empty stack it
                        // returns false, and that result is ignored.
                        activity.getSupportFragmentManager().popBackStackImmediate(); // - Fragment on Back Button
                    }

                    // ACTIVITY - For Activity On Back button - onBackPressed()
                    else if ("ACTIVITY".equals(type)) {
                        // Routes the click through the activity's normal back handling.
                        activity.onBackPressed(); // - Activity on Back Button
                    }
                }
            });
        }

    }

}
