/*
 * Turns the base preview's camera-switch notification into a CompletionCallback, calling
 * onComplete each time onCameraSwitched fires; it also holds its preview.
 */
package com.belribex.camera;

public final class CameraSwitchForwarder implements CameraPreview2.CameraSwitchListener {
    final CameraPreview preview;
    final CameraPreview.CompletionCallback callback;

    public CameraSwitchForwarder(CameraPreview preview, CameraPreview.CompletionCallback callback) {
        this.preview = preview;
        this.callback = callback;
    }

    @Override
    public final void onCameraSwitched() {
        callback.onComplete();
    }
}
