/*
 * Crops a bitmap to its centred square, then paints that square through a clamped shader as an
 * anti-aliased circle onto a new transparent bitmap. Picasso calls transform with the decoded
 * image, and key tells its cached results apart.
 */
package com.ixdaza.system;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for round avatars: the centre square of the image, cut to a circle. The
 * corners outside the circle are transparent.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square. For example, a 400x300 image gives size 300, x 50 and y
        // 0, so 50 pixels are cut from each side.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // createBitmap may hand back the source itself when it is already an immutable square.
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        if (squared != source) {
            source.recycle();
        }

        // ARGB_8888 keeps an alpha channel, which the corners outside the circle need to stay
        // transparent.
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint();
        // The shader maps the squared pixels to the same coordinates on the canvas, so the circle
        // shows the image unscaled. CLAMP only matters at the edge pixels.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // Picasso requires the input to be recycled when another bitmap is returned.
        squared.recycle();
        return circle;
    }

    /**
     * Picasso keys its cache by this, so every CircleTransform shares cached results.
     */
    @Override
    public String key() {
        return "circle";
    }
}
