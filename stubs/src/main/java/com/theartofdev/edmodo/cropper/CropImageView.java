// Part of the Android-Image-Cropper stand-in: the crop options the app sets.
package com.theartofdev.edmodo.cropper;

/**
 * Not a View, unlike the library's.
 */
public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
