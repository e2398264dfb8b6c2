package com.zalveno.tvui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A canvas that counts the bitmaps (such as the focus highlight) drawn on it. */
public final class RecordingCanvas extends Canvas {
    public int bitmaps;

    @Override
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        bitmaps++;
    }
}
