// Stand-in for the Manatee Works barcode scanner SDK's camera manager (npm jar with native libraries, not on Maven
// Central). A camera is a device and is not rebuilt: opening the driver reports that there is no camera, which the
// scanner screen shows as its error message.
package com.manateeworks;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    private static CameraManager instance;
    private static int desiredWidth;
    private static int desiredHeight;
    private boolean open;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return instance;
    }

    public static void setDesiredPreviewSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    public void openDriver(SurfaceHolder holder, boolean portrait) throws IOException {
        throw new IOException("No camera is available on this device.");
    }

    public void closeDriver() {
        open = false;
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void requestPreviewFrame(Handler handler, int message) {
    }

    public void requestAutoFocus(Handler handler, int message) {
    }

    public void setZoom(int zoom) {
    }

    public void updateCameraOrientation(int rotation) {
    }
}
