/*
 * Stand-in for the Universal Image Loader copy bundled in the EZVIZ SDK: the served loader's
 * scale type of the same name is used.
 */
package com.videogo.universalimageloader.core.assist;

public enum ImageScaleType {
    NONE;

    public com.nostra13.universalimageloader.core.assist.ImageScaleType served() {
        return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
    }
}
