/*
 * Paints a full-view backdrop derived only from the view size: a vertical light gradient, five
 * flat discs some centred past the edges, a rotated translucent band, a soft white glow near the
 * top and a darkened bottom strip. The size is cached in onSizeChanged, and until one arrives the
 * view is filled with a flat colour.
 */
package com.dranolin.sky60;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** 多层渐变背景：浅灰渐变底色、色块、斜向高光带与柔光，无文字无图案。 */
public class GlowBackground extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int w = 0, h = 0;

    public GlowBackground(Context c) { super(c); }
    public GlowBackground(Context c, AttributeSet a) { super(c, a); }

    @Override
    protected void onSizeChanged(int nw, int nh, int ow, int oh) { w = nw; h = nh; }

    /** 单层扩散渐变光斑。 */
    private void softGlow(Canvas c, float cx, float cy, float r, int color) {
        // RadialGradient needs a positive radius, and tiny glows are skipped anyway.
        if (r <= 1) return;
        // Masking out alpha keeps the same RGB at zero opacity, so the edge fades to transparent
        // of that hue rather than to black.
        paint.setShader(new RadialGradient(cx, cy, r, color, color & 0x00FFFFFF, Shader.TileMode.CLAMP));
        c.drawCircle(cx, cy, r, paint);
        paint.setShader(null);
    }

    private void disc(Canvas canvas, float cx, float cy, float radius, int color) {
        paint.setShader(null);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    protected void onDraw(Canvas c) {
        float W = w, H = h;
        if (W <= 0 || H <= 0) { c.drawColor(0xFFF4F4F7); return; }

        paint.setShader(new LinearGradient(0, 0, 0, H,
                new int[]{0xFFFFFFFF, 0xFFF9F9FC, 0xFFE6E6EC, 0xFFD2D2DC},
                new float[]{0f, 0.16f, 0.62f, 1f}, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, W, H, paint);
        paint.setShader(null);

        // 角落的浅灰色块
        disc(c, W * 0.14f, H * 0.13f, W * 0.60f, 0xFFE3E3EA);
        disc(c, W * 0.02f, H * 0.10f, W * 0.34f, 0xFFD6D6E0);
        // Centred at 1.02W, past the right edge, so only its left part is visible.
        disc(c, W * 1.02f, H * 0.46f, W * 0.52f, 0xFFCDCDD9);
        disc(c, W * 1.08f, H * 0.44f, W * 0.30f, 0xFFBFBFCE);
        disc(c, W * 0.30f, H * 0.88f, W * 0.62f, 0xFFD8D8E2);

        // 斜向横贯背景的蓝灰高光带。
        c.save();
        // Rotates 19 degrees counterclockwise about the centre; the band is drawn from −W to 2W so
        // its ends still cover the view after rotation.
        c.rotate(-19f, W * 0.5f, H * 0.5f);
        paint.setShader(new LinearGradient(0, H * 0.44f, 0, H * 0.56f,
                new int[]{0x00A8A8BA, 0x8CA8A8BA, 0x8CA8A8BA, 0x00A8A8BA},
                new float[]{0f, 0.28f, 0.72f, 1f}, Shader.TileMode.CLAMP));
        c.drawRect(-W, H * 0.44f, W * 2f, H * 0.56f, paint);
        paint.setShader(null);
        c.restore();

        softGlow(c, W * .52f, H * .02f, W * .95f, 0x8CFFFFFF);
        // Darkens the bottom 22 percent, from clear to low-alpha black.
        paint.setShader(new LinearGradient(0, H * .78f, 0, H,
            new int[]{0x00000000, 0x1F000000}, null, Shader.TileMode.CLAMP));
        c.drawRect(0, H * .78f, W, H, paint);
        paint.setShader(null);
    }
}
