// Stand-in for image-chooser-library (com.kbeanie:image-chooser-library, not served by any
// registry): hears the chosen pictures (called off the UI thread) or an error.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);

    void onImagesChosen(ChosenImages images);
}
