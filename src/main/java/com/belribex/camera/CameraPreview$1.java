package com.belribex.camera;

/**
 * Forwards the camera-switch notification to the completion callback, which must not be null.
 */
public final class CameraPreview$1 implements CameraPreview2.CameraSwitchListener {
    final CameraPreview preview;
    final CameraPreview.CompletionCallback callback;

    public CameraPreview$1(CameraPreview preview, CameraPreview.CompletionCallback callback) {
        this.preview = preview;
        this.callback = callback;
    }

    @Override
    public final void onCameraSwitched() {
        callback.onComplete();
    }
}
