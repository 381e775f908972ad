/*
 * Builds one window holding a glow background, a glass card with a three-colour gradient title,
 * and a card with solid colours, then writes the window's pixels to target/example.png. It runs
 * under Robolectric's native graphics mode. The main looper must be idled after setContentView so
 * the views have sizes before GlassCard.backdrop is snapshotted from the background and before the
 * window is captured. The static helpers host, at and capture are also used by the other test
 * classes to build and photograph their own windows.
 */
package com.dranolin.sky60;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.FrameLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The example: the three views in one window, as a caller builds them, written to
 * target/example.png. Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void show() throws Exception {
        Activity activity = host();
        FrameLayout content = new FrameLayout(activity);
        GlowBackground background = new GlowBackground(activity);
        content.addView(background, MATCH_PARENT, MATCH_PARENT);

        GlassCard card = new GlassCard(activity);
        card.setPadding(20, 0, 20, 0);
        GradientTextView title = new GradientTextView(activity);
        title.setText("Liquid glass");
        title.setTextSize(32);
        title.setGradient(new int[]{0xFF1565C0, 0xFF8E24AA, 0xFFE65100});
        card.addView(title, MATCH_PARENT, MATCH_PARENT);
        // The card's top-left corner sits 30 px from the left and 70 px from the top, and the card
        // is 260 by 130 px.
        content.addView(card, at(30, 70, 260, 130));

        GlassCard solid = new GlassCard(activity);
        solid.setSolidColors(new int[]{0xFF64B5F6, 0xFF1A237E});
        content.addView(solid, at(30, 260, 260, 130));

        activity.setContentView(content);
        // Runs the pending layout and draw, so the background has a size; GlassCardTest shows that
        // snapshot returns null for a view with no size.
        shadowOf(Looper.getMainLooper()).idle();
        // backdrop is a static field, so this one bitmap is what every GlassCard reads, and it
        // must be assigned before the capture below draws the cards.
        GlassCard.backdrop = GlassCard.snapshot(background);

        File png = new File("target/example.png");
        // try-with-resources closes the file even if compress throws.
        try (OutputStream out = new FileOutputStream(png)) {
            capture(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    /** An Activity with no action bar, so its content and a backdrop share window coordinates. */
    static Activity host() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set on the Activity before setup() runs onCreate and builds the window
        // decor, because the theme must be in place before that decor exists.
        controller.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        return controller.setup().get();
    }

    /**
     * The margins offset the child from the FrameLayout's top-left corner, so at(40, 300, 240,
     * 120) spans x 40 to 280 and y 300 to 420.
     */
    static FrameLayout.LayoutParams at(int left, int top, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    /** The window's pixels; Robolectric answers PixelCopy with a HardwareRenderer frame, which runs AGSL. */
    static Bitmap capture(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the window must already be laid out;
        // createBitmap rejects a zero width or height.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The callback is empty because the copied pixels land in shot itself; the idle on the
        // next line lets the request finish before shot is returned.
        PixelCopy.request(activity.getWindow(), shot, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        return shot;
    }
}
