package com.telnovo.partnersminiscreentester;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The host has no native YuvImage encoder: this one writes the luminance of the rectangle as a
 * grey JPEG, which is all a QR reader needs of a camera frame.
 */
@Implements(YuvImage.class)
public class YuvImageJpeg {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int[] pixels = new int[rectangle.width() * rectangle.height()];
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int luminance = image.getYuvData()[(rectangle.top + y) * image.getWidth() + rectangle.left + x] & 0xff;
                pixels[y * rectangle.width() + x] = Color.rgb(luminance, luminance, luminance);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
