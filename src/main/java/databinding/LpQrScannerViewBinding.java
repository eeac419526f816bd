/*
 * Holds the QR scanner's views, which the caller has already found: the root frame, the flash
 * button and the camera preview. getRoot hands back the root for the caller to show.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;

/** View binding of lp_qr_scanner_view: the flash button and the camera preview. */
public final class LpQrScannerViewBinding implements ViewBinding {
    public final FrameLayout root;
    public final ImageView flashButton;
    public final PreviewView previewView;

    public LpQrScannerViewBinding(FrameLayout root, ImageView flashButton, PreviewView previewView) {
        this.root = root;
        this.flashButton = flashButton;
        this.previewView = previewView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
