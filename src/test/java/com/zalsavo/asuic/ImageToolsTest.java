/*
 * Checks BasicImageEdit, CompressJPEG and PNGtoJPEG against real files in the app's cache
 * directory. A 40x20 PNG whose colours encode each pixel's position means a single pixel read
 * shows where a flip or crop started. assert_refused checks that bad input throws with a message
 * starting with an expected code or text. PNGtoJPEG instead reports its failures as returned
 * strings.
 */
package com.zalsavo.asuic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.zalsavo.asuic.CUSTOM.BasicImageEdit;
import com.zalsavo.asuic.CUSTOM.CompressJPEG;
import com.zalsavo.asuic.CUSTOM.PNGtoJPEG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {

    static File file(String name) { return new File(RuntimeEnvironment.getApplication().getCacheDir(), name); }

    // 40x20 PNG whose pixel (x, y) is red x, green y
    static String position_png() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, Color.rgb(x, y, 0));
        File png = file("position.png");
        try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return png.getPath();
    }

    /**
     * The pixel at (0, 0) equals rgb(x, y, 0) only when source pixel (x, y) ended up at the
     * origin. The size is compared as one WxH string, so a mismatch shows both dimensions.
     */
    static void assert_origin(BasicImageEdit edit, int x, int y, int width, int height) {
        Bitmap bitmap = edit.getBitmap();
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        assertEquals(Color.rgb(x, y, 0), bitmap.getPixel(0, 0));
    }

    static void assert_refused(String message, ThrowingRunnable action) {
        // fail throws AssertionError, which is an Error rather than an Exception. It escapes this
        // catch and fails the test when nothing was thrown. An exception with a null message would
        // throw NullPointerException here.
        try { action.run(); fail(message); } catch (Exception e) { assertTrue(e.getMessage(), e.getMessage().startsWith(message)); }
    }

    interface ThrowingRunnable { void run() throws Exception; }

    static String mime(String path) { return BasicImageEdit.get_image_mime(path); }

    @Test public void basic_image_edit_edits_and_saves() throws Exception {
        // EXIF rotate-90 loads turned
        String jpeg = TestImages.write(file("exif.jpg"), 40, 20, Bitmap.CompressFormat.JPEG).getPath();
        ExifInterface exif = new ExifInterface(jpeg);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The file is 40x20, but its EXIF ROTATE_90 tag makes the loaded bitmap 20 wide.
        assertEquals(20, new BasicImageEdit(jpeg).getBitmap().getWidth());

        BasicImageEdit edit = new BasicImageEdit(position_png());
        // Mirroring left to right brings source pixel (39, 0) to the origin, and the vertical flip
        // then brings (39, 19) there.
        edit.flip("HORIZONTAL");
        assert_origin(edit, 39, 0, 40, 20);
        edit.flip("VERTICAL");
        assert_origin(edit, 39, 19, 40, 20);
        // 40x20 turns to 20x40, scale 50 halves that to 10x20, and resize(5, 10) gives 5x10.
        edit.rotate(90);
        assertEquals(20, edit.getBitmap().getWidth());
        edit.scale(50);
        assertEquals(10, edit.getBitmap().getWidth());
        edit.resize(5, 10);
        assertEquals(5, edit.getBitmap().getWidth());

        // Save keeps the format
        String png_out = file("out.png").getPath(), jpeg_out = file("out.jpg").getPath();
        edit.save(png_out, 100);
        new BasicImageEdit(jpeg).save(jpeg_out, 80);
        assertEquals("image/png", mime(png_out));
        assertEquals("image/jpeg", mime(jpeg_out));
    }

    @Test public void basic_image_edit_crops_at_each_position() throws Exception {
        String png = position_png();
        // A 10x10 crop from 40x20 leaves 30 spare columns and 10 spare rows. The centre crop
        // starts at (15, 5), right-hand positions at x 30 and bottom ones at y 10.
        Object[][] positions = {
            {"CENTER", 15, 5}, {"TOP-LEFT", 0, 0}, {"TOP", 15, 0}, {"TOP-RIGHT", 30, 0}, {"CENTER-LEFT", 0, 5},
            {"CENTER-RIGHT", 30, 5}, {"BOTTOM", 15, 10}, {"BOTTOM-LEFT", 0, 10}, {"BOTTOM-RIGHT", 30, 10},
        };
        for (Object[] position : positions) {
            BasicImageEdit edit = new BasicImageEdit(png);
            edit.crop(10, 10, (String) position[0]);
            assert_origin(edit, (int) position[1], (int) position[2], 10, 10);
        }
        BasicImageEdit edit = new BasicImageEdit(png);
        // The arguments are x, y, width and height, so the result is 20x10 starting at source
        // pixel (5, 3).
        edit.freecrop(5, 3, 20, 10);
        assert_origin(edit, 5, 3, 20, 10);
    }

    @Test public void basic_image_edit_refusals() throws Exception {
        File text = file("text.png");
        // These are 100 zero bytes under a .png name. The file exists but cannot be decoded, so
        // code 101 is expected rather than 100 for a missing path.
        Files.write(text.toPath(), new byte[100]);
        assert_refused("100", () -> new BasicImageEdit(file("none.png").getPath()));
        assert_refused("101", () -> new BasicImageEdit(text.getPath()));

        BasicImageEdit edit = new BasicImageEdit(position_png());
        assert_refused("Resize width or height exceed", () -> edit.resize(40, 10));
        assert_refused("Crop width or height exceed", () -> edit.crop(41, 10, "CENTER"));
        assert_refused("Crop position 'MIDDLE' is not supported", () -> edit.crop(10, 10, "MIDDLE"));
        // Starting at x 35, a 10-wide crop would reach column 45 of a 40-wide image.
        assert_refused("Crop X or Y should be less", () -> edit.freecrop(35, 0, 10, 10));
        assert_refused("Flip type 'DIAGONAL' is not supported", () -> edit.flip("DIAGONAL"));
    }

    @Test public void compress_jpeg_makes_a_smaller_jpeg() throws Exception {
        // TestImages writes random noise at quality 100, so recompressing at 30 reliably yields a
        // smaller file.
        File jpeg = TestImages.write(file("a.jpg"), 100, 100, Bitmap.CompressFormat.JPEG);
        File smaller = file("small.jpg");
        CompressJPEG compress = new CompressJPEG(jpeg.getPath());
        compress.setImgQualityPercent(30);
        compress.setSaveImgPath(smaller.getPath());
        compress.press();
        assertTrue(smaller.length() < jpeg.length());
        assertTrue(CompressJPEG.is_jpeg(smaller.getPath()));

        // Refusals
        String png = position_png();
        assert_refused("100", () -> new CompressJPEG(file("none.jpg").getPath()));
        assert_refused("101", () -> new CompressJPEG(png));
        assert_refused("102", () -> compress.setImgQualityPercent(0));
        assert_refused("102", () -> compress.setImgQualityPercent(101));
        // A fresh instance with neither setImgQualityPercent nor setSaveImgPath called refuses
        // press with 103.
        assert_refused("103", () -> new CompressJPEG(jpeg.getPath()).press());
    }

    @Test public void png_to_jpeg_fills_transparency_with_the_background() throws Exception {
        // A new ARGB_8888 bitmap is fully transparent, so every pixel of the converted JPEG should
        // come from the background colour.
        Bitmap transparent = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        File png = file("transparent.png"), jpeg = file("converted.jpg");
        try (FileOutputStream out = new FileOutputStream(png)) { transparent.compress(Bitmap.CompressFormat.PNG, 100, out); }

        assertEquals("OK", PNGtoJPEG.convert(png.getPath(), jpeg.getPath(), "#FF0000"));
        assertEquals("image/jpeg", mime(jpeg.getPath()));
        int pixel = BitmapFactory.decodeFile(jpeg.getPath()).getPixel(10, 10);
        // JPEG is lossy, so the red is checked within a tolerance instead of for an exact value.
        assertTrue(Color.red(pixel) > 245 && Color.green(pixel) < 10 && Color.blue(pixel) < 10);

        // Refusals
        assertEquals("PNG file not exist", PNGtoJPEG.convert(file("none.png").getPath(), jpeg.getPath(), "#FF0000"));
        assertEquals("PNG filepath is not an valid png image file", PNGtoJPEG.convert(jpeg.getPath(), file("x.jpg").getPath(), "#FF0000"));
    }
}
