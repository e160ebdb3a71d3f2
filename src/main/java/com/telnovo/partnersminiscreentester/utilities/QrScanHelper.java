/*
 * Crops a camera frame to a centred square, inset by a margin taken from the frame bounds, then
 * compresses it to JPEG and decodes a Bitmap. It also reads QR or other barcode text from a bitmap
 * with ZXing. isSupported always returns true.
 */
package com.telnovo.partnersminiscreentester.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.otaliastudios.cameraview.frame.Frame;
import com.telnovo.partnersminiscreentester.models.f.FrameBounds;

import java.io.ByteArrayOutputStream;

public class QrScanHelper {
    public QrScanHelper() {
    }

    public boolean isSupported() {
        return true;
    }

    public Bitmap cropFrameToBitmap(Frame frame, FrameBounds frameBounds) {
        YuvImage yuvImage = new YuvImage(frame.<byte[]>getData(), frame.getFormat(), frame.getSize().getWidth(), frame.getSize().getHeight(), null);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int imageWidth = frame.getSize().getWidth();
        int imageHeight = frame.getSize().getHeight();
        // The square's side is the shorter frame dimension. It is centred horizontally between
        // marginStart and marginEnd and starts at the top vertically.
        int size = Math.min(imageWidth, imageHeight);
        int marginStart = (imageWidth / 2) - (size / 2);
        int marginEnd = (imageWidth / 2) + (size / 2);
        // the left margin is applied on every side of the square crop
        int marginLeft = (((int) frameBounds.getPercentBounds().left - 3) * size) / 100;

        // For a 640x480 frame with left at 20 percent, size is 480 and marginLeft is (17*480)/100
        // = 81, giving the rect (161, 81, 479, 399); JPEG quality is 85.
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

            int[] pixels = new int[w*h];
            bitmap.getPixels(pixels,0,w,0,0,w,h);

            com.google.zxing.RGBLuminanceSource source=new com.google.zxing.RGBLuminanceSource(w,h,pixels);
            com.google.zxing.BinaryBitmap bBitmap=new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source));
            com.google.zxing.MultiFormatReader reader=new com.google.zxing.MultiFormatReader();

            String text = reader.decode(bBitmap).getText();
            return text;
        } catch (Exception e) {
            // Any failure, including no code found or a null bitmap, returns an empty string
            // rather than throwing.
            return "";
        }
    }
}
