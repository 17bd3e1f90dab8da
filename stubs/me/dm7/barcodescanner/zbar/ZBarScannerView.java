package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the camera scanner view, which drives the camera through a native decoder that is
 * not served here. It keeps the camera, preview and flash state; scan() plays the camera and
 * decoder, handing a read to the registered handler as a decoded frame would.
 */
public class ZBarScannerView extends View {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean cameraOn;
    private boolean previewOn;
    private boolean flash;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraOn = true;
        previewOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        previewOn = false;
    }

    public void stopCameraPreview() {
        previewOn = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewOn = cameraOn;
    }

    public void setFlash(boolean flash) {
        this.flash = flash;
    }

    public boolean getFlash() {
        return flash;
    }

    /** The stand-in has no lens, so there is nothing to focus. */
    public void setAutoFocus(boolean autoFocus) {
    }

    /**
     * A frame decoded to this result. Only a running preview decodes; each result pauses decoding
     * until the handler calls resumeCameraPreview. Returns false when the read was not delivered.
     */
    public boolean scan(Result result) {
        ResultHandler handler = resultHandler;
        if (!previewOn || handler == null) {
            return false;
        }
        resultHandler = null;
        handler.handleResult(result);
        return true;
    }
}
