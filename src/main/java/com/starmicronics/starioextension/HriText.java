package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws the human-readable line under a barcode into a black-and-white picture.
 */
final class HriText {
    /** Text height in dots (about 3 mm at 203 dpi). */
    static final int TEXT_SIZE = 24;

    private HriText() {
    }

    static RasterImage render(String text, int width) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TEXT_SIZE);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextAlign(Paint.Align.CENTER);
        int textWidth = (int) Math.ceil(paint.measureText(text));
        int imageWidth = Math.max(1, Math.max(width, textWidth));
        int imageHeight = TEXT_SIZE + 4;
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, imageWidth / 2f, TEXT_SIZE, paint);
        return new RasterImage(bitmap);
    }
}
