/*
 * Draws a single line of text filled with a horizontal gradient across the full view width,
 * falling back to normal TextView drawing when fewer than two colours are set or the view has no
 * width. The gradient is cached and cleared on colour or size changes so it is rebuilt at the
 * current width.
 */
package com.dranolin.sky60;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/** 支持水平渐变文字的 TextView（代码设置渐变色）。 */
public class GradientTextView extends TextView {

    private int[] colors;
    private LinearGradient shader;
    private final Paint shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GradientTextView(Context c) { super(c); }
    public GradientTextView(Context c, AttributeSet a) { super(c, a); }

    public void setGradient(int[] colors) {
        this.colors = colors;
        // Cleared so the next draw rebuilds the gradient with the new colours.
        shader = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached gradient spans the old width, so it is rebuilt on the next draw.
        shader = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors == null || colors.length < 2 || getWidth() <= 0) {
            super.onDraw(canvas);
            return;
        }
        if (shader == null) {
            // The gradient spans the whole view width, not the text width, so short text shows
            // only the first colours.
            shader = new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP);
        }
        shaderPaint.setShader(shader);
        shaderPaint.setTypeface(getTypeface());
        shaderPaint.setTextSize(getTextSize());
        shaderPaint.setTextAlign(Paint.Align.LEFT);
        // Always bold, whatever the typeface style.
        shaderPaint.setFakeBoldText(true);

        CharSequence text = getText();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyph
        // box; with ascent −30 and descent 8 the baseline drops 11 px below the centre.
        Paint.FontMetrics fm = shaderPaint.getFontMetrics();
        // 在内边距之间垂直居中的基线
        float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f
                - (fm.ascent + fm.descent) / 2.0f;
        // TextView's own text drawing is skipped, so gravity, line wrapping and spans do not
        // apply; the text starts at the left padding.
        canvas.drawText(text.toString(), getPaddingLeft(), baseline, shaderPaint);
    }
}
