/*
 * Exercises the app's small helpers, mostly on a Home started through HomeTest.start: themed
 * snackbars, modals, drop-menu placement, the app-bar back button, dp/px conversion, the error
 * dialog, asset paths, byte formatting and the key-value store. R here is the Material library's
 * R, so snackbar ids resolve, while the app's own ids are written with their full package.
 */
package com.zalsavo.asuic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.R;
import com.zalsavo.asuic.CUSTOM.FormatBytes;
import com.zalsavo.asuic.CUSTOM.KeyValue;
import com.zalsavo.asuic.CUSTOM.snackbar_class;
import com.zalsavo.asuic.GLOBAL.APP_COMMONS;
import com.zalsavo.asuic.UI.app_bar;
import com.zalsavo.asuic.UI.card_drop_menu;
import com.zalsavo.asuic.UI.modal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    // The shown snackbar's text, once an earlier one has gone
    static TextView snackbar(Home home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // findViewById returns null when no snackbar is attached, which is how the ignored calls
        // below are detected.
        return home.findViewById(R.id.snackbar_text);
    }

    @Test public void snackbar_shows_a_theme() {
        Home home = HomeTest.start();
        View root = home.findViewById(android.R.id.content);
        // Of the values given, the test checks only the message colour (the first) and the
        // action's label and colour (the second).
        snackbar_class.add_theme("TEST", "#112233", true, "#445566", true, "UNDO", "#778899");

        // Unknown theme or duration: nothing
        snackbar_class.show("text", "NONE", "LENGTH_LONG", root);
        snackbar_class.show("text", "TEST", "LENGTH_FOREVER", root);
        assertNull(snackbar(home));

        snackbar_class.show("Saved", "TEST", "LENGTH_LONG", root);
        TextView text = snackbar(home);
        assertEquals("Saved", text.getText().toString());
        assertEquals(Color.parseColor("#112233"), text.getCurrentTextColor());
        Button action = home.findViewById(R.id.snackbar_action);
        assertEquals("UNDO", action.getText().toString());
        assertEquals(Color.parseColor("#445566"), action.getCurrentTextColor());
    }

    // A touch as Android gives it: through the parent, which sends the UP only to the view that took the DOWN
    static void touch(View view, float x, float y) {
        // The coordinates are in the parent's space, because the parent hit-tests the point and
        // offsets it for the child.
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test public void modal_hides_on_close_and_touch_outside_its_card() {
        Home home = HomeTest.start();
        View modal_view = home.findViewById(com.zalsavo.asuic.R.id.modal_permission);
        modal permission_modal = new modal(modal_view);
        permission_modal.show();
        shadowOf(Looper.getMainLooper()).idle();
        View card = modal_view.findViewWithTag("modal_card");

        // A point just inside the card's top-left corner leaves the modal open. (1, 1) lies
        // outside the card, so that touch hides the modal.
        touch(modal_view, card.getLeft() + 1, card.getTop() + 1);
        assertEquals(View.VISIBLE, modal_view.getVisibility());
        touch(modal_view, 1, 1);
        assertEquals(View.GONE, modal_view.getVisibility());

        permission_modal.show();
        modal_view.findViewWithTag("modal_close").performClick();
        assertEquals(View.GONE, modal_view.getVisibility());
    }

    @Test public void card_drop_menu_places_the_menu_beside_its_anchor() {
        Home home = HomeTest.start();
        Context context = home;
        FrameLayout root = home.findViewById(android.R.id.content);
        View anchor = new View(context);
        root.addView(anchor, new FrameLayout.LayoutParams(40, 20));
        anchor.setX(100);
        anchor.setY(100);

        // anchor 40x20 at (100, 100), menu 30x10, gap 5
        Object[][] positions = {
            {"TOP-LEFT", 100, 85}, {"TOP-CENTER", 105, 85}, {"TOP-RIGHT", 110, 85},
            {"LEFT-CENTER", 65, 105}, {"LEFT-TOP", 65, 110}, {"LEFT-BOTTOM", 65, 100},
            {"RIGHT-CENTER", 145, 105}, {"RIGHT-TOP", 145, 110}, {"RIGHT-BOTTOM", 145, 100},
            {"BOTTOM-LEFT", 100, 125}, {"BOTTOM-CENTER", 105, 125}, {"BOTTOM-RIGHT", 110, 125},
        };
        // The anchor is at x 100 to 140 and y 100 to 120, and the items are 30x10. TOP positions
        // are at y 100-10-5 = 85 and BOTTOM ones at 120+5 = 125. LEFT positions are at x 100-30-5
        // = 65 and RIGHT ones at 140+5 = 145. CENTER offsets by half the spare size, 5 either way.
        // For LEFT and RIGHT, TOP aligns the bottoms (y 110) and BOTTOM aligns the tops (y 100).
        for (Object[] position : positions) {
            FrameLayout menu = new FrameLayout(context);
            View items = new View(context);
            items.setTag("card_drop_menu_items");
            menu.addView(items, new FrameLayout.LayoutParams(30, 10));
            menu.setVisibility(View.GONE);
            root.addView(menu);
            // Idling before show lays out the new GONE menu, so its items have their 30x10 size
            // when positioned.
            shadowOf(Looper.getMainLooper()).idle();

            card_drop_menu.show(menu, anchor, (String) position[0], 5);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, menu.getVisibility());
            assertEquals(position[0] + " x", (int) position[1], items.getX(), 0.01);
            assertEquals(position[0] + " y", (int) position[2], items.getY(), 0.01);

            // Never below 0
            anchor.setX(0);
            anchor.setY(0);
            card_drop_menu.hide(menu);
            card_drop_menu.show(menu, anchor, "TOP-LEFT", 5);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, items.getY(), 0.01);
            anchor.setX(100);
            anchor.setY(100);
            root.removeView(menu);
        }
    }

    @Test public void app_bar_activity_back_goes_back() {
        Home home = HomeTest.start();
        FrameLayout app_bar_view = new FrameLayout(home);
        View back_icon = new View(home);
        back_icon.setTag("app_bar_back_icon");
        app_bar_view.addView(back_icon);

        // In ACTIVITY mode a click on the tagged back icon finishes the activity. Any view
        // carrying that tag works, not only the layout's own app bar.
        app_bar.back_button_enable(home, app_bar_view, "ACTIVITY");
        back_icon.performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * xhdpi is density 2.0, so 10 dp converts to 20 px and 20 px back to 10 dp.
     */
    @Test @Config(qualifiers = "xhdpi")
    public void app_commons_dp_px_and_error_dialog() {
        Home home = HomeTest.start();
        assertEquals(20, APP_COMMONS.dp_to_px(home, 10));
        assertEquals(10, APP_COMMONS.px_to_dp(home, 20), 0.01);

        // A null description is shown as an empty message. The positive button dismisses the
        // dialog, and the looper is idled so that dismissal runs.
        APP_COMMONS.app_error_dialog(home, "Storage Error", null, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test public void app_commons_asset_path() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File copied = new File(context.getFilesDir(), "docs/readme.txt");
        copied.getParentFile().mkdirs();
        Files.write(copied.toPath(), new byte[] {1});
        // A file already at that relative path under the files directory is returned as its
        // absolute path; a path found nowhere throws IOException.
        assertEquals(copied.getAbsolutePath(), APP_COMMONS.get_asset_absolute_path(context, "docs/readme.txt"));

        try { APP_COMMONS.get_asset_absolute_path(context, "none/missing.txt"); fail(); } catch (java.io.IOException expected) { }
    }

    @Test public void format_bytes_units_and_decimals() throws Exception {
        // Units step by 1024. 1536 B is 1.5 KB with one decimal, and 5x1024x1024 is 5.00 MB with
        // two. 2^50 stays in TB as 1024.0, so TB is the largest unit.
        assertEquals("0 B", FormatBytes.format("0", 0));
        assertEquals("1.5 KB", FormatBytes.format("1536", 1));
        assertEquals("5.00 MB", FormatBytes.format(String.valueOf(5L * 1024 * 1024), 2));
        assertEquals("1024.0 TB", FormatBytes.format(String.valueOf(1L << 50), 1));
        // An empty or null size and a negative decimal count each throw.
        for (String[] wrong : new String[][] {{"", "1"}, {null, "1"}, {"10", "-1"}}) {
            try { FormatBytes.format(wrong[0], Integer.parseInt(wrong[1])); fail(); } catch (Exception expected) { }
        }
    }

    @Test public void key_value_set_get_delete_flush() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyValue.set_key_value(context, "a", "1");
        KeyValue.set_key_value(context, "b", "2");
        assertEquals("1", KeyValue.get(context, "a"));
        // delete removes only its own key, while flush clears every stored key.
        KeyValue.delete(context, "a");
        assertNull(KeyValue.get(context, "a"));
        assertEquals("2", KeyValue.get(context, "b"));
        KeyValue.flush(context);
        assertNull(KeyValue.get(context, "b"));
    }
}
