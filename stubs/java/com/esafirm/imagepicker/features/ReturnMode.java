// Stand-in for esafirm android-image-picker, not served by Maven Central.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE, ALL, CAMERA_ONLY, GALLERY_ONLY
}
