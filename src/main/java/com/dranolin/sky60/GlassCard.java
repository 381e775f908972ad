/*
 * Draws a rounded card whose body is either an AGSL refraction effect sampling the shared static
 * backdrop bitmap or, when that path is off or fails, an opaque light fill. On top of the body it
 * layers either the tint or a fixed vertical gradient, then top sheens, two inset edge strokes and
 * an outer stroke, all clipped by the outline to the same radius as the drawing. Callers assign
 * backdrop, for example from snapshot() of the view behind, before the card draws. The bitmap
 * shader is built from backdrop once and then kept.
 */
package com.dranolin.sky60;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * 液态玻璃卡片。
 * <p>
 * - API >= 33：使用 RuntimeShader(AGSL) 在片元级模拟折射 / 色散 / 边缘高光，
 *   背景为外部注入的背景快照。
 * - 其余情况：降级为手绘玻璃（不透明填充 + 渐变 + 高光描边）。
 */
public class GlassCard extends LinearLayout {

    // 由外部注入的背景快照（与本卡片铺放在同一窗口、同一坐标系）
    public static Bitmap backdrop;

    /**
     * Shared by every filled layer in onDraw, so each use clears its shader afterwards; otherwise
     * the plain-colour fallback fill would still paint with the previous shader.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Filled with this view's window x and y on every shader draw and used to offset the backdrop.
     */
    private final int[] loc = new int[2];

    /**
     * Stays null below API 33 or while compilation fails; because ensureShader returns early only
     * when this is non-null, a failed compile is retried on each draw.
     */
    private RuntimeShader shader;
    /**
     * Built from whatever bitmap backdrop holds at the first shader draw and reused afterwards;
     * only its translation is updated per frame.
     */
    private BitmapShader bmpShader;
    private final Matrix matrix = new Matrix();

    private int radiusPx = 48;
    /**
     * Default tint is white at alpha 0x05, about 2 percent, so it barely lightens the body.
     */
    private int tint = 0x05FFFFFF;
    private float whiteness = 0.30f;
    private boolean liquid = true;
    /**
     * When set, it replaces both the tint and the top sheens; LinearGradient needs at least two
     * colours here.
     */
    private int[] solidColors = null;  // 非null时用固定渐变（不透明卡片）

    public void setSolidColors(int[] colors) { this.solidColors = colors; invalidate(); }

    public GlassCard(Context c) {
        super(c);
        setWillNotDraw(false);
        // With the outline provider below, this clips the card and its children to a rounded rect
        // of radiusPx.
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
            }
        });
        strokePaint.setStyle(Paint.Style.STROKE);
        // One density unit wide but never under 1 px; at density 2.75 the stroke is 2.75 px.
        strokePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * The outline reads radiusPx only when it is recomputed, so the outline must be invalidated
     * along with the drawing.
     */
    public void setRadiusPx(int px) { radiusPx = px; invalidateOutline(); invalidate(); }
    public void setGlassTint(int color) { tint = color; invalidate(); }
    public void setWhiteness(float w) { whiteness = w; invalidate(); }
    public void setLiquid(boolean liquid) { this.liquid = liquid; invalidate(); }

    private void ensureShader(int w, int h) {
        if (shader != null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        try {
            // 液态玻璃：边缘折射/色散 + 模糊 + 高光
            shader = new RuntimeShader(AGSL);
        } catch (Throwable t) {
            shader = null;
        }
    }

    /**
     * Shader computes a rounded-rect signed distance d (negative inside), weights points within a
     * band of max(20, 0.24 × shorter side) of the border, pushes samples toward the centre by that
     * weight times uScale, offsets the red and blue samples by ±3 × uAberr, mixes 75 percent of a
     * 3x3 blur (5 px steps, weights 4/2/1 over 16), moves 28 percent toward white and returns
     * alpha 1. For a 300x120 card the band is 28.8 px.
     */
    private static final String AGSL =
            "uniform shader img;\n" +
            "uniform float2 uSize;\n" +
            "uniform float uRadius;\n" +
            "uniform float uScale;\n" +
            "uniform float uAberr;\n" +
            "half4 main(float2 coord) {\n" +
            "  float2 halfSize = uSize * 0.5;\n" +
            "  float2 p = coord - halfSize;\n" +
            "  float2 q = abs(p) - (halfSize - float2(uRadius, uRadius));\n" +
            "  float d = length(max(q, float2(0.0, 0.0))) + min(max(q.x, q.y), 0.0) - uRadius;\n" +
            "  float band = max(20.0, min(uSize.x, uSize.y) * 0.24);\n" +
            "  float edge = 1.0 - smoothstep(-band, 0.0, d);\n" +
            "  edge = pow(edge, 1.35);\n" +
            "  float2 toCenter = normalize(-p + float2(0.0001, 0.0001));\n" +
            "  float disp = edge * uScale;\n" +
            "  float2 c1 = coord + toCenter * disp;\n" +
            "  float2 ca = coord + toCenter * (disp + uAberr * 3.0);\n" +
            "  float2 cb = coord + toCenter * (disp - uAberr * 3.0);\n" +
            "  half4 s0 = img.eval(ca);\n" +
            "  half4 s1 = img.eval(c1);\n" +
            "  half4 s2 = img.eval(cb);\n" +
            "  half3 col = half3(s0.r, s1.g, s2.b);\n" +
            "  float2 dt = float2(0.0, 5.0);\n" +
            "  float2 dl = float2(5.0, 0.0);\n" +
            "  half3 acc = img.eval(c1).rgb * 4.0;\n" +
            "  acc += (img.eval(c1 + dt).rgb + img.eval(c1 - dt).rgb + img.eval(c1 + dl).rgb + img.eval(c1 - dl).rgb) * 2.0;\n" +
            "  acc += img.eval(c1 + dt + dl).rgb + img.eval(c1 + dt - dl).rgb + img.eval(c1 - dt + dl).rgb + img.eval(c1 - dt - dl).rgb;\n" +
            "  col = mix(col, acc / 16.0, 0.75);\n" +
            "  col = mix(col, half3(1.0, 1.0, 1.0), 0.28);\n" +
            "  col = col + edge * 0.05;\n" +
            "  return half4(col, 1.0);\n" +
            "}\n";

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        rect.set(0, 0, w, h);

        boolean usedShader = false;
        // The refraction path needs all three: liquid enabled, a backdrop present and API 33 or
        // newer.
        if (liquid && backdrop != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ensureShader(w, h);
            if (shader != null) {
                try {
                    // 采样：按本 View 在窗口中的位置平移背景快照，使背景与窗口坐标对齐。
                    getLocationInWindow(loc);
                    if (bmpShader == null) {
                        bmpShader = new BitmapShader(backdrop, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    }
                    // Shifting by minus the window position maps backdrop pixel (x, y) to local (x
                    // − left, y − top); a card at (40, 300) samples the backdrop at (40, 300) for
                    // its own (0, 0). This holds only if backdrop is in window coordinates.
                    matrix.setTranslate(-loc[0], -loc[1]);
                    bmpShader.setLocalMatrix(matrix);

                    shader.setInputShader("img", bmpShader);
                    shader.setFloatUniform("uSize", w, h);
                    shader.setFloatUniform("uRadius", radiusPx);
                    // Displacement is capped at 78 px; a 120 px tall card gets 48, a 300 px one
                    // gets 78.
                    shader.setFloatUniform("uScale", Math.min(78f, h * 0.4f));
                    // With zero aberration the three channel samples come from the same point.
                    shader.setFloatUniform("uAberr", 0f);
                    fillPaint.setShader(shader);
                    canvas.drawRoundRect(rect, radiusPx, radiusPx, fillPaint);
                    fillPaint.setShader(null);
                    usedShader = true;
                } catch (Throwable ignored) { usedShader = false; }
            }
        }

        if (!usedShader) {
            // 不透明填充，保证背后元素绝不串显
            fillPaint.setShader(null);
            // Fully opaque, so nothing behind the card shows through on the fallback path.
            fillPaint.setColor(0xFFF7F7FA);
            canvas.drawRoundRect(rect, radiusPx, radiusPx, fillPaint);
        }

        if (solidColors != null) {
            // 固定颜色渐变（不透明）
            fillPaint.setShader(new LinearGradient(0, 0, 0, h, solidColors, null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, radiusPx, radiusPx, fillPaint);
            fillPaint.setShader(null);
        } else {
            // 玻璃着色
            tintPaint.setColor(tint);
            canvas.drawRoundRect(rect, radiusPx, radiusPx, tintPaint);
        }
        // 顶部高光（仅非固定渐变卡片）
        if (solidColors == null) {
            // Faint white at the top fading out by 30 percent height, clear until 70 percent, then
            // a light darkening at the bottom.
            fillPaint.setShader(new LinearGradient(0, 0, 0, h,
                new int[]{0x08FFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0x10000000},
                new float[]{0, 0.30f, 0.70f, 1}, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, radiusPx, radiusPx, fillPaint);
            fillPaint.setShader(null);
            // Centre lies above the card (y = −0.3h) at 42 percent width with radius 1.25h, so
            // only the lower part of the glow falls on the card.
            fillPaint.setShader(new RadialGradient(w * 0.42f, -0.3f * h, h * 1.25f,
                0x10FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, radiusPx, radiusPx, fillPaint);
            fillPaint.setShader(null);
        }

        // 上边缘高光与下边缘折光：用两个内描边模拟玻璃的厚度感。
        innerPaint.setShader(new LinearGradient(0, 0, 0, Math.max(dp(22), h * 0.34f),
            new int[]{0xD9FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        // Inset by 0.75 dp, more than half the roughly 1 dp stroke, so the centred stroke stays
        // inside the clip. Its gradient fades from bright white to clear over max(22 dp, 0.34h).
        canvas.drawRoundRect(new RectF(dp(.75f), dp(.75f), w - dp(.75f), h - dp(.75f)),
            radiusPx, radiusPx, innerPaint);
        innerPaint.setShader(null);
        // The gradient spans only the last 9 dp above the bottom; with CLAMP everything higher
        // gets the transparent first colour, so this stroke darkens only the bottom edge.
        innerPaint.setShader(new LinearGradient(0, h - dp(9), 0, h - dp(.75f),
            new int[]{0x00000000, 0x1A000000}, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(dp(.75f), dp(.75f), w - dp(.75f), h - dp(.75f)),
            radiusPx, radiusPx, innerPaint);
        innerPaint.setShader(null);

        // 描边高光（玻璃边缘）
        strokePaint.setShader(new LinearGradient(0, 0, 0, h,
            new int[]{0xF2FFFFFF, 0x40FFFFFF, 0x1A000000, 0x42000000},
            new float[]{0, .42f, .86f, 1}, Shader.TileMode.CLAMP));
        // Drawn on the full bounds, so half of the centred stroke falls outside and is clipped by
        // the outline.
        canvas.drawRoundRect(rect, radiusPx, radiusPx, strokePaint);
        strokePaint.setShader(null);

        // Called last so every glass layer lies beneath whatever the base draw and the children
        // add.
        super.onDraw(canvas);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** 把指定 View 渲染成位图——作为背景快照。 */
    public static Bitmap snapshot(View v) {
        int w = v.getWidth(), h = v.getHeight();
        if (w <= 0 || h <= 0) return null;
        try {
            // ARGB_8888 costs 4 bytes per pixel; a 1080x2400 view needs about 10.4 MB. The view is
            // laid out at (0, 0) with its current size before drawing, which moves its bounds
            // there.
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.layout(0, 0, w, h);
            v.draw(c);
            return b;
        } catch (Throwable t) { return null; }
    }
}
