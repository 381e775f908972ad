/*
 * Checks GlowBackground twice. When it fills a real window, the capture should be near-white at
 * the top and darker and bluer at the bottom. When it draws with no size at all, it should give a
 * flat 0xFFF4F4F7.
 */
package com.dranolin.sky60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlowBackgroundTest {

    @Test
    public void paintsLightTopOverDarkerBottom() {
        Activity activity = Example.host();
        activity.setContentView(new GlowBackground(activity));
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shot = Example.capture(activity);
        // These pixels are sampled 2 px below the window's top and at y 466, near its bottom.
        int top = shot.getPixel(160, 2), bottom = shot.getPixel(160, 466);
        assertTrue(Color.red(top) > 0xF0);
        assertTrue(Color.red(bottom) < Color.red(top) - 0x20);
        assertTrue(Color.blue(bottom) > Color.red(bottom));
    }

    @Test
    public void isFlatBeforeItHasASize() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The view is never added to a window, so it has no size when it draws.
        new GlowBackground(Example.host()).draw(new Canvas(bitmap));
        assertEquals(0xFFF4F4F7, bitmap.getPixel(0, 0));
        assertEquals(0xFFF4F4F7, bitmap.getPixel(3, 3));
    }
}
