package com.zalsavo.asuic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalsavo.asuic.GLOBAL.APP_INIT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test public void start_shows_the_compressor() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View compressor = home.findViewById(R.id.compressor);
        assertEquals("SELECT IMAGES", ((TextView) compressor.findViewWithTag("compressor_select_image_text")).getText().toString());
        assertEquals(View.VISIBLE, compressor.findViewWithTag("compressor_how_to_use").getVisibility());
        assertEquals("FINISHED", APP_INIT.status);
    }
}
