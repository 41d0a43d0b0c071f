/*
 * Drives the Home activity under Robolectric the way a user would, through the ids and tags in its
 * layouts: start-up, About and Contact from the app-bar menu, the donate and help links, the error
 * screen, and the storage-permission flow for saving below API 29. The static helpers start the
 * activity or look up the shown fragment only after queued main-looper work has run, so each
 * assertion sees the settled UI.
 */
package com.zalsavo.asuic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsavo.asuic.CUSTOM.AppCompressor;
import com.zalsavo.asuic.FRAGMENTS_Home.Content_About;
import com.zalsavo.asuic.FRAGMENTS_Home.Content_Contact;
import com.zalsavo.asuic.FRAGMENTS_Home.Content_Main;
import com.zalsavo.asuic.GLOBAL.APP_INIT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper for 200
     * ms of virtual time then runs tasks posted with short delays during start-up, before any view
     * is inspected.
     */
    static Home start(Intent intent) {
        Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    static Home start() { return start(new Intent()); }

    /**
     * StartFragment uses commit(), which is asynchronous, so the looper is idled first. Without
     * that, findFragmentById would still return the fragment shown before the last replace.
     */
    static Fragment shown(Home home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    static View tagged(Home home, int id, String tag) { return home.findViewById(id).findViewWithTag(tag); }

    @Test public void start_shows_the_compressor() {
        Home home = start();

        View compressor = home.findViewById(R.id.compressor);
        assertEquals("SELECT IMAGES", ((TextView) compressor.findViewWithTag("compressor_select_image_text")).getText().toString());
        assertEquals(View.VISIBLE, compressor.findViewWithTag("compressor_how_to_use").getVisibility());
        assertEquals("FINISHED", APP_INIT.status);
    }

    @Test public void menu_opens_about_and_contact_and_back_returns() {
        Home home = start();
        View menu_icon = tagged(home, R.id.app_bar_top, "app_bar_menu_icon");
        View drop_menu = home.findViewById(R.id.card_drop_menu_app_bar_top);

        // Menu below-right of its icon, a touch hides it
        menu_icon.performClick();
        shown(home);
        View items = drop_menu.findViewWithTag("card_drop_menu_items");
        assertEquals(View.VISIBLE, drop_menu.getVisibility());
        // The items sit 18 px below the icon's bottom edge. For example, an icon at y 10 that is
        // 40 high puts them at y 68.
        assertEquals(menu_icon.getY() + menu_icon.getHeight() + 18, items.getY(), 0.01);
        // The right edges line up: x is the icon's right edge minus the items' width, so a
        // 100-wide list under an icon ending at 300 starts at 200.
        assertEquals(menu_icon.getX() + menu_icon.getWidth() - items.getWidth(), items.getX(), 0.01);
        drop_menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, drop_menu.getVisibility());

        // Item 1: About, its app-bar back returns
        drop_menu.findViewWithTag("card_drop_menu_item_1").performClick();
        // StartFragment puts About on the back stack, which is what lets a back action return to
        // Content_Main here.
        assertTrue(shown(home) instanceof Content_About);
        tagged(home, R.id.app_bar_top, "app_bar_back_icon").performClick();
        assertTrue(shown(home) instanceof Content_Main);

        // Item 2: Contact, the back key returns
        tagged(home, R.id.card_drop_menu_app_bar_top, "card_drop_menu_item_2").performClick();
        assertTrue(shown(home) instanceof Content_Contact);
        // Home.onBackPressed offers the key to the shown fragment first, then falls back to the
        // default handling. That pops Contact off the back stack rather than finishing the
        // activity.
        home.onBackPressed();
        assertTrue(shown(home) instanceof Content_Main);
        assertFalse(home.isFinishing());

        // Back on the main screen quits
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls check launches in
     * order. It returns null when nothing was started, and that makes this helper throw.
     */
    static void assert_view_started(Home home, String url) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test public void donate_and_help_links() {
        Home home = start();
        String paypal = "https://paypal.me/sampledonor";

        // Donate modal: PayPal, close, back key
        View modal_donate = home.findViewById(R.id.modal_donate);
        tagged(home, R.id.compressor, "compressor_donate_show_btn").performClick();
        assertEquals(View.VISIBLE, modal_donate.getVisibility());
        home.findViewById(R.id.donate_container_1).findViewWithTag("donate_paypal_btn").performClick();
        assert_view_started(home, paypal);
        modal_donate.findViewWithTag("modal_close").performClick();
        assertEquals(View.GONE, modal_donate.getVisibility());
        tagged(home, R.id.compressor, "compressor_donate_show_btn").performClick();
        // With the donate modal open, the back key only closes it, and the activity keeps running.
        home.onBackPressed();
        assertEquals(View.GONE, modal_donate.getVisibility());
        assertFalse(home.isFinishing());

        // How to use video
        tagged(home, R.id.compressor, "compressor_how_to_use_yt_img_link").performClick();
        assert_view_started(home, AppCompressor.demo_video_yt_url);

        // About's PayPal button
        home.StartFragment("Content_About");
        shown(home);
        shown(home).getView().findViewById(R.id.donate_container_1).findViewWithTag("donate_paypal_btn").performClick();
        assert_view_started(home, paypal);
    }

    @Test public void error_final_shows_title_and_description() {
        Intent intent = new Intent().putExtra("error_title", "App Storage Error").putExtra("error_description", "Unable to create");
        ErrorFinal error_final = Robolectric.buildActivity(ErrorFinal.class, intent).setup().get();

        View root = error_final.findViewById(android.R.id.content);
        assertEquals("App Storage Error", ((TextView) root.findViewWithTag("error_title")).getText().toString());
        assertEquals("Unable to create", ((TextView) root.findViewWithTag("error_description")).getText().toString());
    }

    @Test public void save_below_api_29_asks_for_storage_permission() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is replaced through reflection so that the pre-API-29 path is taken. The finally
        // block restores it, because the changed static field would otherwise leak into later
        // tests in the same process.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            TestImages.write(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "ASUIC/a.jpg"), 100, 100, Bitmap.CompressFormat.JPEG);
            Home home = start();
            View permission_modal = home.findViewById(R.id.modal_permission);
            View allow = permission_modal.findViewWithTag("permission_storage_allow_button");
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

            // SAVE asks for the permissions
            tagged(home, R.id.compressor, "compressor_user_image_imgview_overlay_final_save_btn").performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
            // READ and WRITE external storage are requested together under the compressor's
            // request code. This matches the two-entry arrays that the results are fed back with
            // below.
            assertEquals(AppCompressor.user_files_save_permission_request_code, request.requestCode);
            assertEquals(permissions.length, request.requestedPermissions.length);

            // Denied, may ask again: the modal's allow button asks again
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            home.onRequestPermissionsResult(request.requestCode, permissions, denied);
            assertEquals(View.VISIBLE, permission_modal.getVisibility());
            allow.performClick();
            assertNotSame(request, shadowOf(home).getLastRequestedPermission());
            assertEquals(AppCompressor.user_files_save_permission_request_code, shadowOf(home).getLastRequestedPermission().requestCode);

            // Denied for good: the allow button opens the app's settings
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
            home.onRequestPermissionsResult(request.requestCode, permissions, denied);
            allow.performClick();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

            // Granted: the modal hides
            home.onRequestPermissionsResult(request.requestCode, permissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertEquals(View.GONE, permission_modal.getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
