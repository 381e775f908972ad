/*
 * Renders ten capital Ms at 40 sp in black with a given gradient and captures the window. It then
 * scans column ranges of the text's 80 px row for red, blue or black pixels. With two colours, the
 * gradient should replace the black text colour and run from left to right. With one colour, the
 * black text should be drawn as usual.
 */
package com.dranolin.sky60;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import java.util.function.IntPredicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradientTextViewTest {

    private Bitmap shoot(int[] gradient) {
        Activity activity = Example.host();
        GradientTextView text = new GradientTextView(activity);
        text.setText("MMMMMMMMMM");
        text.setTextSize(40);
        // Black is set as the text colour so that any black pixel in the capture means the
        // gradient was not applied.
        text.setTextColor(Color.BLACK);
        text.setGradient(gradient);
        // The host has no action bar, so the view's 320x80 box at the origin maps directly to the
        // capture's pixels that any scans.
        activity.setContentView(text, Example.at(0, 0, 320, 80));
        shadowOf(Looper.getMainLooper()).idle();
        return Example.capture(activity);
    }

    /**
     * Each predicate requires one channel above 0xC0 and the other two below 0x40, so antialiased
     * edges that blend into the background do not match.
     */
    private static final IntPredicate RED = p -> Color.red(p) > 0xC0 && Color.green(p) < 0x40 && Color.blue(p) < 0x40;
    private static final IntPredicate BLUE = p -> Color.blue(p) > 0xC0 && Color.green(p) < 0x40 && Color.red(p) < 0x40;
    private static final IntPredicate BLACK = p -> Color.red(p) < 0x40 && Color.green(p) < 0x40 && Color.blue(p) < 0x40;

    /** Whether some pixel of the text's 80 px tall row between x0 and x1 passes the test. */
    private static boolean any(Bitmap shot, int x0, int x1, IntPredicate test) {
        // Scans x0 inclusive to x1 exclusive, one column at a time, and stops at the first pixel
        // that passes.
        for (int x = x0; x < x1; x++) {
            for (int y = 0; y < 80; y++) {
                if (test.test(shot.getPixel(x, y))) return true;
            }
        }
        return false;
    }

    @Test
    public void paintsTextWithGradientAcrossTheView() {
        Bitmap shot = shoot(new int[]{Color.RED, Color.BLUE});
        // Only the first colour shows in the leftmost 60 px, and blue shows only from x 220
        // onward, so the gradient spans the view's width from left to right.
        assertTrue(any(shot, 0, 60, RED));
        assertFalse(any(shot, 0, 60, BLUE));
        assertTrue(any(shot, 220, 300, BLUE));
        assertFalse(any(shot, 0, 320, BLACK));
    }

    @Test
    public void drawsAsPlainTextViewWithFewerThanTwoColours() {
        Bitmap shot = shoot(new int[]{Color.RED});
        // With fewer than two colours the gradient is not used: no red appears, and the black text
        // colour shows.
        assertFalse(any(shot, 0, 320, RED));
        assertTrue(any(shot, 0, 320, BLACK));
    }
}
