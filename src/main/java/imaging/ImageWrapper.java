package imaging;

import android.media.Image;

/**
 * A wrapper of the system's {@link android.media.Image} class.
 */
public final class ImageWrapper {

    /**
     * Held by reference, so getPlanes reads straight from this image.
     */
    public final Image image;

    public ImageWrapper(Image image) {
        this.image = image;
    }

    public final Image getImage() {
        return image;
    }

    public final Image.Plane[] getPlanes() {
            return image.getPlanes();
    }

}
