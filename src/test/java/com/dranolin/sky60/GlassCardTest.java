/*
 * Robolectric pixel tests for GlassCard. In each test, layOut first places a 240x120 card over a
 * red and blue backdrop and fills the activity, behind and card fields. The test then reads chosen
 * pixels from a window capture or from a software canvas. Between them the tests check the tint,
 * the rounding of the corners and the clipping of children, where in the backdrop snapshot the
 * card samples, the light fill when liquid is off or when drawn on a software canvas, the vertical
 * solid gradient, and what snapshot returns. GlassCard.backdrop is static, so each test that
 * depends on it sets it itself.
 */
package com.dranolin.sky60;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlassCardTest {

    private Activity activity;
    private View behind;
    private GlassCard card;

    /** A red top half over a blue bottom half behind a 240x120 card at (40, 300). */
    private void layOut() {
        activity = Example.host();
        FrameLayout content = new FrameLayout(activity);
        FrameLayout back = new FrameLayout(activity);
        back.setBackgroundColor(Color.RED);
        View bottom = new View(activity);
        bottom.setBackgroundColor(Color.BLUE);
        // The blue view starts 235 px down, so red shows above y 235 and blue below it, and the
        // whole card area (y 300 to 420) lies over blue.
        back.addView(bottom, Example.at(0, 235, 320, 235));
        content.addView(back, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        card = new GlassCard(activity);
        content.addView(card, Example.at(40, 300, 240, 120));
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();
        behind = back;
    }

    private int centre(Bitmap shot) {
        // The card's centre in window pixels: x is 40 + 240/2 = 160 and y is 300 + 120/2 = 360.
        return shot.getPixel(160, 360);
    }

    private static boolean light(int pixel) {
        // Near-white: each of the three channels is above 0xE0.
        return Color.red(pixel) > 0xE0 && Color.green(pixel) > 0xE0 && Color.blue(pixel) > 0xE0;
    }

    @Test
    public void drawsOpaqueTintedGlassClippingChildrenToRadius() {
        // Clears any snapshot assigned earlier, so the card draws with no backdrop.
        GlassCard.backdrop = null;
        layOut();
        card.setRadiusPx(40);
        card.setGlassTint(0x8000C000);
        View child = new View(activity);
        child.setBackgroundColor(Color.YELLOW);
        card.addView(child, 20, 20);
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shot = Example.capture(activity);
        int body = centre(shot);
        assertTrue(Integer.toHexString(body), Color.green(body) > 0xC0 && Color.red(body) < 0x90 && Color.blue(body) < 0x90);
        // The pixel (41, 301) is one pixel inside the card's corner box. With radius 40 it lies
        // about 55 px from the corner arc's centre at (80, 340), outside the curve, so the blue
        // behind shows unchanged.
        assertEquals(Color.BLUE, shot.getPixel(41, 301));
        // The pixel (55, 315) lies inside the 20 px child. It is about 35 px from the arc's
        // centre, which is within the radius of 40, so the yellow child is not clipped there.
        assertEquals(Color.YELLOW, shot.getPixel(55, 315));
    }

    @Test
    public void refractsBackdropAtItsWindowPosition() {
        layOut();
        // In the snapshot, the card's own local centre (120, 60) is red, while its window position
        // (160, 360) is blue. The blue body therefore shows that the card samples the snapshot at
        // its window position.
        GlassCard.backdrop = GlassCard.snapshot(behind);

        int body = centre(Example.capture(activity));
        assertTrue(Integer.toHexString(body), Color.blue(body) > 0xE0 && Color.red(body) < 0x90);
    }

    @Test
    public void fallsBackToOpaqueFillWhenLiquidIsOffOrShaderCannotDraw() {
        layOut();
        GlassCard.backdrop = GlassCard.snapshot(behind);
        card.setLiquid(false);
        assertTrue(light(centre(Example.capture(activity))));

        card.setLiquid(true);
        Bitmap software = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
        // A Canvas that wraps a Bitmap is not hardware-accelerated, so this draw takes the path
        // the test name calls "shader cannot draw" and is expected to give the same light fill.
        card.draw(new Canvas(software));
        assertTrue(light(software.getPixel(120, 60)));
    }

    @Test
    public void solidColorsPaintVerticalGradient() {
        layOut();
        card.setSolidColors(new int[]{Color.RED, Color.GREEN});

        Bitmap shot = Example.capture(activity);
        // These two pixels lie 6 px inside the card's top edge (y 300) and 6 px inside its bottom
        // edge (y 420), so they test the first and last colours of the gradient.
        int top = shot.getPixel(160, 306), bottom = shot.getPixel(160, 414);
        assertTrue(Integer.toHexString(top), Color.red(top) > 0xC0 && Color.green(top) < 0x40);
        assertTrue(Integer.toHexString(bottom), Color.green(bottom) > 0xC0 && Color.red(bottom) < 0x40);
    }

    @Test
    public void snapshotRendersSizedViewAndNothingUnsized() {
        layOut();
        Bitmap snap = GlassCard.snapshot(behind);
        assertEquals(Bitmap.Config.ARGB_8888, snap.getConfig());
        assertEquals(Color.RED, snap.getPixel(10, 10));
        // The snapshot keeps the view's own coordinates: y 400 is below 235, so it is blue.
        assertEquals(Color.BLUE, snap.getPixel(10, 400));

        // A view that was never laid out has no size.
        assertNull(GlassCard.snapshot(new View(activity)));
    }
}
