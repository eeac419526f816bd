/*
 * Glide circle-crop transformation with nothing added; behaves exactly like CircleCrop.
 */
package app.login;

public final class EmptyStub extends com.bumptech.glide.load.resource.bitmap.CircleCrop {

}
