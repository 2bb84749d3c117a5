/*
 * Stand-in for the Universal Image Loader copy bundled in the EZVIZ SDK: hands on to the served
 * Universal Image Loader.
 */
package com.videogo.universalimageloader.core.imageaware;

public interface ImageAware extends com.nostra13.universalimageloader.core.imageaware.ImageAware {
}
