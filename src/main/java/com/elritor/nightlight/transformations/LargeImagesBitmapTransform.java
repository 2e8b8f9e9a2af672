/*
 * Picasso transformation that stretches the source to exactly maxWidth by maxHeight, scaling each
 * axis on its own, so the aspect ratio is not kept.
 */
package com.elritor.nightlight.transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Transformation for Picasso which draws the source bitmap scaled onto a new bitmap of fixed size
 * (maxWidth x maxHeight) and recycles the source.
 */
public class LargeImagesBitmapTransform implements Transformation {

    int maxWidth;
    int maxHeight;
    public LargeImagesBitmapTransform(int maxWidth, int maxHeight){
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

        final float sx = maxWidth / (float) source.getWidth();
        final float sy = maxHeight / (float) source.getHeight();

        final float px = maxWidth / 2.0f;
        final float py = maxHeight / 2.0f;

        Matrix m = new Matrix();
        m.setScale(sx, sy, px, py);

        Canvas c = new Canvas(out);
        c.setMatrix(m);

        // The source is centered on the target's center, and the scale about that center then
        // makes it fill the bitmap: for a 400x200 source into 200x200, sx is 0.5 and lx is -100,
        // so x from -100 to 300 maps to 0 to 200.
        final float lx = px - source.getWidth() / 2;
        final float ly = py - source.getHeight() / 2;

        c.drawBitmap(source, lx, ly, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Picasso expects the input to be recycled when a different bitmap is returned.
        if (out != source) {
            source.recycle();
        }

        return out;
    }

    @Override public String key() {
        return maxWidth + "x" + maxHeight;
    }
}
