/*
 * Adapts the camera library's CameraListener to the CameraDelegate interface, so any object
 * implementing CameraDelegate receives camera events without extending CameraListener. Each of the
 * ten overrides first runs the superclass handler and then forwards the same arguments, unchanged,
 * to the delegate. The delegate is fixed at construction, and all callbacks share it.
 */
package com.telnovo.partnersminiscreentester.camera.callbacks.flow;

import android.graphics.PointF;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;

public class DelegatingCameraListener extends CameraListener {

    /**
     * Must be non-null: every callback dereferences it without a check, so a null delegate throws
     * on the first event.
     */
    private CameraDelegate delegate;

    public DelegatingCameraListener(CameraDelegate delegate) {
        this.delegate = delegate;
    }

    @Override public void onCameraOpened(CameraOptions result) {
        // In every override the superclass handler runs before the delegate, so an exception
        // thrown by the delegate cannot skip it.
        super.onCameraOpened(result);
        delegate.onCameraOpened(result);
    }

    @Override public void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] fingers) {
        super.onExposureCorrectionChanged(newValue, bounds, fingers);
        // The bounds and fingers arrays are passed by reference, so the delegate sees the same
        // arrays the library supplied.
        delegate.onExposureCorrectionChanged(newValue, bounds, fingers);
    }

    @Override public void onCameraClosed() {
        super.onCameraClosed();
        delegate.onCameraClosed();
    }

    @Override public void onCameraError(CameraException exception) {
        super.onCameraError(exception);
        delegate.onCameraError(exception);
    }

    @Override public void onPictureTaken(PictureResult result) {
        super.onPictureTaken(result);
        delegate.onPictureTaken(result);
    }

    @Override public void onVideoTaken(VideoResult frame) {
        super.onVideoTaken(frame);
        delegate.onVideoTaken(frame);
    }

    @Override public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);
        delegate.onOrientationChanged(orientation);
    }

    @Override public void onAutoFocusStart(PointF point) {
        super.onAutoFocusStart(point);
        delegate.onAutoFocusStart(point);
    }

    @Override public void onAutoFocusEnd(boolean success, PointF point) {
        super.onAutoFocusEnd(success, point);
        delegate.onAutoFocusEnd(success, point);
    }

    @Override public void onZoomChanged(float newValue, float[] bounds, PointF[] fingers) {
        super.onZoomChanged(newValue, bounds, fingers);
        delegate.onZoomChanged(newValue, bounds, fingers);
    }

    /**
     * Mirrors each overridden callback with an identical signature. Unlike CameraListener, whose
     * handlers are concrete and may be left alone, an implementer must provide all ten methods.
     */
    public interface CameraDelegate {

        void onOrientationChanged(int orientation);

        void onCameraOpened(CameraOptions result);
        void onExposureCorrectionChanged(float newValue, float[] bounds, PointF[] fingers);
        void onCameraError(CameraException exception);
        void onVideoTaken(VideoResult frame);
        void onAutoFocusStart(PointF point);
        void onZoomChanged(float newValue, float[] bounds, PointF[] fingers);
        void onPictureTaken(PictureResult result);
        void onAutoFocusEnd(boolean success, PointF point);
        void onCameraClosed();
    }
}
