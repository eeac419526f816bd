// Stand-in for image-chooser-library (com.kbeanie:image-chooser-library, not served by any
// registry): the pictures of one multiple choice.
package com.kbeanie.imagechooser.api;

import java.util.ArrayList;
import java.util.List;

public class ChosenImages {
    private final List<ChosenImage> images = new ArrayList<>();

    public ChosenImage getImage(int index) {
        return images.get(index);
    }

    public int size() {
        return images.size();
    }
}
