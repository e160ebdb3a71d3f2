package com.telnovo.partnersminiscreentester.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.otaliastudios.cameraview.m.a;
import com.telnovo.partnersminiscreentester.models.f.FrameBounds;

import java.io.ByteArrayOutputStream;

public class QrScanHelper {
    public QrScanHelper() {
    }

    /**
     * Always true.
     */
    public boolean isSupported() {
        return true;
    }

    public Bitmap cropFrameToBitmap(a frame, FrameBounds frameBounds) {
        YuvImage yuvImage = new YuvImage(frame.a(), frame.b(), frame.c().c(), frame.c().b(), null);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int imageWidth = frame.c().c();
        int imageHeight = frame.c().b();
        // The crop is a square with a side equal to the shorter edge, centred horizontally. For
        // example, 640x480 gives size 480, marginStart 80 and marginEnd 560.
        int size = Math.min(imageWidth, imageHeight);
        int marginStart = (imageWidth / 2) - (size / 2);
        int marginEnd = (imageWidth / 2) + (size / 2);
        // the left margin is applied on every side of the square crop
        int marginLeft = (((int) frameBounds.getPercentBounds().left - 3) * size) / 100;

        // With the numbers above the crop is Rect(128, 48, 512, 432). Quality is 85 on the 0-100
        // JPEG scale.
        yuvImage.compressToJpeg(new Rect(marginStart + marginLeft, marginLeft, marginEnd - marginLeft, size - marginLeft), 85, byteArrayOutputStream);
        byte[] jpegByteArray = byteArrayOutputStream.toByteArray();
        return BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length);
    }
    public String decodeQrText(Bitmap bitmap) {
        int w=0;
        int h=0;
        try {
            w=bitmap.getWidth();
            h=bitmap.getHeight();

            // One int per pixel. A null bitmap throws here and falls through to the empty result.
            int[] pixels = new int[w*h];
            bitmap.getPixels(pixels,0,w,0,0,w,h);

            com.google.zxing.h source=new com.google.zxing.h(w,h,pixels);
            com.google.zxing.c_2 bBitmap=new com.google.zxing.c_2(new com.google.zxing.p.j(source));
            com.google.zxing.f_2 reader=new com.google.zxing.f_2();

            String text = reader.a(bBitmap).e();
            return text;
        } catch (Exception e) {
            // Any exception yields an empty string.
            return "";
        }
    }
}
