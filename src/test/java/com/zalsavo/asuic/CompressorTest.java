package com.zalsavo.asuic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics make Bitmap encoding and decoding real. The file sizes, dimensions and format
 * checks below depend on this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressorTest {

    static File user_files() { return new File(RuntimeEnvironment.getApplication().getFilesDir(), "ASUIC"); }

    /**
     * The image goes in the cache dir, outside the app's folder, so it reaches the app only
     * through a picker or share URI.
     */
    static File outside(String name, int size, Bitmap.CompressFormat format) throws Exception {
        return TestImages.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), size, size, format);
    }

    /**
     * This advances the main looper's clock so delayed posted work runs, such as importing picked
     * images or hiding the success overlay. A plain idle() runs only what is already due.
     */
    static void idle(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }

    static ViewGroup cards(Home home) { return (ViewGroup) home.findViewById(R.id.compressor).findViewWithTag("compressor_user_images_container"); }

    static View in(View view, String tag) { return view.findViewWithTag(tag); }

    static String text(View view, String tag) { return ((TextView) view.findViewWithTag(tag)).getText().toString(); }

    static String snackbar(Home home) { return PartsTest.snackbar(home).getText().toString(); }

    /**
     * Returns null when no dialog exists or the latest one was dismissed, so a stale dialog's text
     * is never read.
     */
    static String dialog_message() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The width and height inputs sit behind "more settings", so that click has to come before
     * they are filled. The final idle runs whatever the apply click posted before the caller
     * checks results. Tests pass an empty string for a field they leave out.
     */
    static void apply(Home home, View card, String max_size, String width, String height) {
        ((EditText) in(card, "compressor_user_image_imgview_overlay_edit_input_max_size")).setText(max_size);
        in(card, "compressor_user_image_more_settings").performClick();
        ((EditText) in(card, "compressor_user_image_imgview_overlay_edit_input_width_resolution")).setText(width);
        ((EditText) in(card, "compressor_user_image_imgview_overlay_edit_input_height_resolution")).setText(height);
        in(card, "compressor_user_image_imgview_overlay_edit_apply").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void add_picked_images() throws Exception {
        Home home = HomeTest.start();
        in(home.findViewById(R.id.compressor), "compressor_select_image").performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertArrayEquals(new String[] {"image/jpeg", "image/png"}, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Two images at once
        ClipData clip = ClipData.newRawUri("images", Uri.fromFile(outside("a.jpg", 120, Bitmap.CompressFormat.JPEG)));
        // With two items the result comes through ClipData, not getData().
        clip.addItem(new ClipData.Item(Uri.fromFile(outside("b.png", 60, Bitmap.CompressFormat.PNG))));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, result);
        idle(200);

        assertEquals(2, cards(home).getChildCount());
        // Each picked image is copied into user_files, one file per card.
        assertEquals(2, user_files().listFiles().length);
        View card = cards(home).getChildAt(0);
        assertTrue(new File(user_files(), text(card, "compressor_user_image_info_title")).isFile());
        // The specs read "size KB | WxH | FORMAT".
        assertTrue(text(card, "compressor_user_image_info_specs").matches("[0-9.]+ KB \\| 120x120 \\| JPEG"));
        assertTrue(text(cards(home).getChildAt(1), "compressor_user_image_info_specs").endsWith("| 60x60 | PNG"));
        assertEquals(View.VISIBLE, in(card, "compressor_user_image_imgview_overlay_edit").getVisibility());
        assertEquals("ADD MORE", text(home.findViewById(R.id.compressor), "compressor_select_image_text"));

        // One image through getData()
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(outside("c.jpg", 100, Bitmap.CompressFormat.JPEG))));
        idle(200);
        // A getData() result adds to the existing cards instead of replacing them.
        assertEquals(3, cards(home).getChildCount());
    }

    @Test public void refuse_small_wrong_type_and_nameless_files() throws Exception {
        Home home = HomeTest.start();
        in(home.findViewById(R.id.compressor), "compressor_select_image").performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;

        // Under 5 KB
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(outside("small.jpg", 8, Bitmap.CompressFormat.JPEG))));
        idle(200);
        assertTrue(snackbar(home).endsWith("filesize is too small"));

        // Not an image
        File text_file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "text.jpg");
        // 8 KB of zero bytes passes the size check, so the refusal comes from the content check.
        // The .jpg name shows that the extension alone does not decide the type.
        Files.write(text_file.toPath(), new byte[8 * 1024]);
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text_file)));
        idle(200);
        assertTrue(snackbar(home).endsWith("is not an valid JPEG or PNG image"));
        // Refused files leave neither a card nor a copy behind.
        assertEquals(0, cards(home).getChildCount());
        assertEquals(0, user_files().listFiles().length);

        // No extension
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(outside("noext", 100, Bitmap.CompressFormat.JPEG))));
        idle(200);
        View main_alert = in(home.findViewById(R.id.compressor), "compressor_main_alert");
        assertEquals(View.VISIBLE, main_alert.getVisibility());
        // A file without an extension is not reported by snackbar. It is counted in the
        // compressor's main alert instead.
        assertEquals("1 file not added because of invalid filename", ((TextView) main_alert).getText().toString());
    }

    @Test public void compress_to_max_size_and_resolution() throws Exception {
        // This is written before start, so it appears as a card at launch.
        TestImages.write(new File(user_files(), "a.jpg"), 300, 300, Bitmap.CompressFormat.JPEG);
        Home home = HomeTest.start();
        View card = cards(home).getChildAt(0);
        File file = new File(user_files(), "a.jpg");
        String old_size = text(card, "compressor_user_image_info_specs").split(" \\| ")[0];
        in(card, "compressor_user_image_imgview_overlay_edit_btn").performClick();

        apply(home, card, "60", "200", "150");
        assertTrue(file.length() <= 60 * 1024);
        String specs = text(card, "compressor_user_image_info_specs");
        assertTrue(specs, specs.matches("[0-9.]+ KB \\| [0-9]+x[0-9]+ \\| JPEG"));
        assertFalse(specs.startsWith(old_size));

        // Success overlay: old size struck through, new size
        View success = in(card, "compressor_user_image_imgview_overlay_success");
        assertEquals(View.VISIBLE, success.getVisibility());
        TextView prev = (TextView) in(success, "compressor_user_image_imgview_overlay_success_txt_prev_size");
        assertEquals(old_size, prev.getText().toString());
        assertTrue((prev.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(specs.split(" \\| ")[0], text(success, "compressor_user_image_imgview_overlay_success_txt_now_size"));
        assertEquals(View.VISIBLE, in(card, "compressor_user_image_imgview_overlay_final_save").getVisibility());
        idle(1000);
        assertEquals(View.GONE, success.getVisibility());

        // Still too large after the quality passes: scaled by one of the percentages of the 200x150 image, not of each pass
        in(card, "compressor_user_image_imgview_overlay_edit_btn").performClick();
        // Empty width and height leave only the size limit. 8 KB forces scaling after the quality
        // passes.
        apply(home, card, "8", "", "");
        String[] size = text(card, "compressor_user_image_info_specs").split(" \\| ")[1].split("x");
        // The width is always twice the chosen percent, because the base is 200 wide. For example,
        // 25% gives 50x38, since 150 × 25 / 100 = 37.5 rounds to 38. The percent must be a
        // multiple of 5 and the height must use the same percent.
        int percent = Integer.parseInt(size[0]) / 2;
        assertTrue(size[0], file.length() <= 8 * 1024 && percent * 2 == Integer.parseInt(size[0]) && percent % 5 == 0);
        assertEquals(Math.round(150 * percent / 100f), Integer.parseInt(size[1]));
    }

    @Test public void resize_and_convert_png_to_jpeg() throws Exception {
        TestImages.write(new File(user_files(), "b.png"), 100, 100, Bitmap.CompressFormat.PNG);
        Home home = HomeTest.start();
        View card = cards(home).getChildAt(0);
        in(card, "compressor_user_image_imgview_overlay_edit_btn").performClick();
        assertEquals(View.VISIBLE, in(card, "compressor_user_image_imgview_overlay_edit_convert_to_jpeg").getVisibility());

        // 80x50 from 100x100 shows that width and height are not tied to the aspect ratio.
        apply(home, card, "", "80", "50");
        assertEquals("b.jpg", text(card, "compressor_user_image_info_title"));
        // The PNG is replaced by b.jpg, not kept alongside it.
        assertEquals(Arrays.asList("b.jpg"), Arrays.asList(user_files().list()));
        assertTrue(text(card, "compressor_user_image_info_specs").endsWith("| 80x50 | JPEG"));
    }

    @Test public void wrong_input_shows_its_error_and_keeps_the_file() throws Exception {
        File file = TestImages.write(new File(user_files(), "a.jpg"), 100, 100, Bitmap.CompressFormat.JPEG);
        byte[] original = Files.readAllBytes(file.toPath());
        Home home = HomeTest.start();
        View card = cards(home).getChildAt(0);
        in(card, "compressor_user_image_imgview_overlay_edit_btn").performClick();

        // Each row holds max size, width, height and the expected dialog message.
        String[][] cases = {
            {"abc", "", "", "Filesize must be a valid number without decimals"},
            {"1", "", "", "Input filesize value is too small"},
            {"100000", "", "", "Input filesize larger than original filesize"},
            {"", "400", "50", "Input image resolution width/height larger than original image resolution"},
            {"", "20", "20", "Input image resolution width or height is too small"},
            {"", "x", "20", "Width and Height must be a valid number without decimals"},
        };
        for (String[] wrong : cases) {
            apply(home, card, wrong[0], wrong[1], wrong[2]);
            assertEquals(wrong[3], dialog_message());
            // Dismissing here means the next row cannot read this row's message.
            ShadowDialog.getLatestDialog().dismiss();
            // Every refusal leaves the stored file byte-identical.
            assertArrayEquals(Files.readAllBytes(file.toPath()), original);
        }
    }

    // The next MediaStore insert gets id 1: its written bytes
    static ByteArrayOutputStream gallery_stream(Home home) {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        ShadowContentResolver resolver = shadowOf(home.getContentResolver());
        resolver.setNextDatabaseIdForInserts(0);
        // This URI must match the one the insert produces, or the saved bytes never reach the
        // written stream.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), written);
        return written;
    }

    @Test public void save_to_gallery_where_the_spinner_says() throws Exception {
        File file = TestImages.write(new File(user_files(), "a.jpg"), 100, 100, Bitmap.CompressFormat.JPEG);
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Home home = HomeTest.start();
        View save = in(cards(home).getChildAt(0), "compressor_user_image_imgview_overlay_final_save_btn");

        // Camera first
        ByteArrayOutputStream written = gallery_stream(home);
        save.performClick();
        ContentValues values = shadowOf(home.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("DCIM/Camera", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("a.jpg", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // The gallery copy is byte-for-byte the app's file, with no re-encoding.
        assertArrayEquals(Files.readAllBytes(file.toPath()), written.toByteArray());
        assertEquals("Saved at Gallery/DCIM/Camera", snackbar(home));

        // Pictures, remembered at the next start
        ((Spinner) in(home.findViewById(R.id.compressor), "spinner")).setSelection(0);
        // Idling lets the selection listener store the choice, which the new activity then reads.
        shadowOf(Looper.getMainLooper()).idle();
        home = HomeTest.start();
        assertEquals(0, ((Spinner) in(home.findViewById(R.id.compressor), "spinner")).getSelectedItemPosition());
        in(cards(home).getChildAt(0), "compressor_user_image_imgview_overlay_final_save_btn").performClick();
        // Insert statements build up across both activities in this test, so the second save is at
        // index 1.
        assertEquals("Pictures/ASUIC", shadowOf(home.getContentResolver()).getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("Saved at Gallery/Pictures/ASUIC", snackbar(home));
    }

    @Test public void remove_one_save_all_and_remove_all() throws Exception {
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) TestImages.write(new File(user_files(), name), 60, 60, Bitmap.CompressFormat.JPEG);
        Home home = HomeTest.start();
        View compressor = home.findViewById(R.id.compressor);
        assertEquals(View.VISIBLE, in(compressor, "compressor_save_all_image_btn").getVisibility());

        // Save all
        in(compressor, "compressor_save_all_image_btn").performClick();
        // 600 ms lets all three saves finish. Each one makes one insert.
        idle(600);
        assertEquals(3, shadowOf(home.getContentResolver()).getInsertStatements().size());

        // Remove one
        View card = cards(home).getChildAt(0);
        String name = text(card, "compressor_user_image_info_title");
        in(card, "compressor_user_image_imgview_overlay_remove").performClick();
        assertEquals(2, cards(home).getChildCount());
        // Removing a card also deletes its file.
        assertFalse(new File(user_files(), name).exists());

        // Remove all, after the confirm dialog
        in(compressor, "compressor_remove_all_image_btn").performClick();
        assertEquals("This will remove all images from the Compressor", dialog_message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cards(home).getChildCount());
        assertEquals(0, user_files().listFiles().length);
        assertEquals(View.GONE, in(compressor, "compressor_remove_all_image_btn").getVisibility());
        assertEquals("SELECT IMAGES", text(compressor, "compressor_select_image_text"));
        assertEquals(View.VISIBLE, in(compressor, "compressor_how_to_use").getVisibility());
    }

    @Test public void preview_shows_the_image_and_back_closes_it() throws Exception {
        TestImages.write(new File(user_files(), "a.jpg"), 60, 60, Bitmap.CompressFormat.JPEG);
        Home home = HomeTest.start();
        View preview = home.findViewById(R.id.preview_image_modal);
        in(cards(home).getChildAt(0), "compressor_user_image_imgview_overlay_final_fullscreen_btn").performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(((android.widget.ImageView) in(preview, "preview_image_modal_image_main")).getDrawable());
        // Back closes the preview before it would close the activity.
        home.onBackPressed();
        assertEquals(View.GONE, preview.getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test public void share_in_adds_the_images() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outside("a.jpg", 60, Bitmap.CompressFormat.JPEG)));
        assertEquals(1, cards(HomeTest.start(send)).getChildCount());

        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(outside("b.jpg", 60, Bitmap.CompressFormat.JPEG)), Uri.fromFile(outside("c.png", 60, Bitmap.CompressFormat.PNG))));
        Intent send_multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Three cards, not two: the image shared by the first start is still in user_files and is
        // reloaded, and the two new ones are added to it.
        assertEquals(3, cards(HomeTest.start(send_multiple)).getChildCount());
    }

    @Test public void reload_shows_images_left_in_files() throws Exception {
        TestImages.write(new File(user_files(), "a.jpg"), 60, 60, Bitmap.CompressFormat.JPEG);
        Home home = HomeTest.start();
        assertEquals(1, cards(home).getChildCount());
        assertEquals("a.jpg", text(cards(home).getChildAt(0), "compressor_user_image_info_title"));
        assertEquals(View.VISIBLE, in(cards(home).getChildAt(0), "compressor_user_image_imgview_overlay_final_save").getVisibility());
    }
}
