// Stand-in for the Manatee Works SDK's CameraManager (mwbscanner.jar, not served by any registry):
// drives the camera preview and hands single preview frames and autofocus results to a handler.
package com.manateeworks;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraManager {
    private static CameraManager instance;
    private static int desiredWidth = 800, desiredHeight = 480;
    private Camera camera;
    private boolean previewing;

    public static void init(Context context) {
        if (instance == null)
            instance = new CameraManager();
    }

    public static CameraManager get() {
        return instance;
    }

    public static void setDesiredPreviewSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    public void openDriver(SurfaceHolder holder, boolean portrait) throws IOException {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("No camera", e);
            }
            if (camera == null)
                throw new IOException("No camera");
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(desiredWidth, desiredHeight);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(portrait ? 90 : 0);
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void updateCameraOrientation(int orientation) {
        if (camera != null)
            camera.setDisplayOrientation(orientation);
    }

    public void setZoom(int zoom) {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.min(parameters.getMaxZoom(), parameters.getMaxZoom() * zoom / 400));
            camera.setParameters(parameters);
        }
    }

    /** The next preview frame goes to the handler as message what (obj data, arg1 width, arg2 height). */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing)
            return;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /** Focuses once; the handler then gets message what (arg1 1 when in focus). */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera == null || !previewing)
            return;
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera cam) {
                handler.sendMessageDelayed(handler.obtainMessage(what, success ? 1 : 0, 0), 1500);
            }
        });
    }
}
