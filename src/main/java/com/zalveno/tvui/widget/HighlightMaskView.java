/*
 * Darkens whatever is already on its canvas above and below a horizontal band by drawing two
 * vertical alpha gradients with DST_IN blending. Each pass multiplies the existing pixels' alpha
 * by the gradient's alpha, which runs from half outside the band to full inside it. Together the
 * two passes leave only the band between the ramps at full strength.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class HighlightMaskView extends View {
    private int transparentColor;
    private int opaqueColor;
    private Paint maskPaint;
    // there will be two gradient mask effect, one on top and another on bottom
    private int topY = 0;
    private int bottomY = 0;
    private int focusHeight = 0;
  
    public HighlightMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HighlightMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        // Only the alpha takes effect under DST_IN: 128 halves the existing alpha and 255 keeps
        // it.
        transparentColor = Color.argb(128, 0, 0, 0);
        opaqueColor = Color.argb(255, 0, 0, 0);
        maskPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Top mask
        int topRampStart = topY - focusHeight / 2;
        int topRampEnd = topRampStart + focusHeight;
        maskPaint.setShader(null);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setShader(new LinearGradient(0, topRampStart, 0, topRampEnd, transparentColor, opaqueColor, Shader.TileMode.CLAMP));
        canvas.drawPaint(maskPaint);
        
        // Bottom mask applied
        int bottomRampStart = focusHeight / 2 + bottomY;
        int bottomRampEnd = bottomRampStart - focusHeight;
        maskPaint.setShader(null);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        maskPaint.setShader(new LinearGradient(0, bottomRampStart, 0, bottomRampEnd, transparentColor, opaqueColor, Shader.TileMode.CLAMP));
        canvas.drawPaint(maskPaint);        
    }

}
