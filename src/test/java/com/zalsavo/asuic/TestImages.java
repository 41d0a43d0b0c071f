package com.zalsavo.asuic;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

// Test helper: real JPEG and PNG files of noise (so they stay large) made with Android's codecs
public class TestImages {

    public static File write(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        // The fixed seed gives the same pixels, and so the same file, on every run.
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Alpha is forced opaque, and only the RGB bits are random.
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(format, 100, out); }
        return file;
    }
}
