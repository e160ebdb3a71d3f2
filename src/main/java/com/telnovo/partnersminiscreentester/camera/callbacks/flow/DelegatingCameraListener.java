package com.telnovo.partnersminiscreentester.camera.callbacks.flow;

import android.graphics.PointF;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.a;
import com.otaliastudios.cameraview.c_2;
import com.otaliastudios.cameraview.e_2;
import com.otaliastudios.cameraview.i;

/**
 * Forwards each listener callback to a CameraDelegate. Every override calls the superclass first
 * and then the delegate with the same arguments, so the base handling always runs before delegate
 * code.
 */
public class DelegatingCameraListener extends a {

    private CameraDelegate delegate;

    /**
     * The delegate is not checked. A null delegate throws NullPointerException on the first
     * callback, after super has already run.
     */
    public DelegatingCameraListener(CameraDelegate delegate) {
        this.delegate = delegate;
    }

    @Override public void a(c_2 result) {
        super.a(result);
        delegate.onPictureTaken(result);
    }

    @Override public void b(float newValue, float[] bounds, PointF[] fingers) {
        super.b(newValue, bounds, fingers);
        delegate.onExposureChanged(newValue, bounds, fingers);
    }

    @Override public void a() {
        super.a();
        delegate.onReady();
    }

    @Override public void a(CameraException exception) {
        super.a(exception);
        delegate.onError(exception);
    }

    @Override public void a(e_2 result) {
        super.a(result);
        delegate.onVideoTaken(result);
    }

    @Override public void a(i frame) {
        super.a(frame);
        delegate.onFrame(frame);
    }

    @Override public void a(int orientation) {
        super.a(orientation);
        delegate.setOrientation(orientation);
    }

    @Override public void a(PointF point) {
        super.a(point);
        delegate.onTap(point);
    }

    @Override public void a(boolean success, PointF point) {
        super.a(success, point);
        delegate.onAutoFocus(success, point);
    }

    @Override public void a(float newValue, float[] bounds, PointF[] fingers) {
        super.a(newValue, bounds, fingers);
        delegate.onZoomChanged(newValue, bounds, fingers);
    }

    /**
     * There is one method per forwarded override, so adding an override above means adding a
     * matching method here.
     */
    public interface CameraDelegate {

        void setOrientation(int orientation);

        void onPictureTaken(c_2 result);
        void onExposureChanged(float newValue, float[] bounds, PointF[] fingers);
        void onError(CameraException exception);
        void onFrame(i frame);
        void onTap(PointF point);
        void onZoomChanged(float newValue, float[] bounds, PointF[] fingers);
        void onVideoTaken(e_2 result);
        void onAutoFocus(boolean success, PointF point);
        void onReady();
    }
}
