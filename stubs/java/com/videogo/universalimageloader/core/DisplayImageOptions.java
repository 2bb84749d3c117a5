/*
 * Stand-in for the Universal Image Loader copy bundled in the EZVIZ SDK: builds the served
 * loader's display options.
 */
package com.videogo.universalimageloader.core;

import android.graphics.BitmapFactory;

import com.videogo.universalimageloader.core.assist.ImageScaleType;

public class DisplayImageOptions {

    final com.nostra13.universalimageloader.core.DisplayImageOptions served;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions served) {
        this.served = served;
    }

    /**
     * This builder offers only five of the setters that Universal Image Loader's Builder has, with
     * none for placeholder images, displayer or bitmap config. Each one forwards to that library's
     * builder.
     */
    public static class Builder {

        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        public Builder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        public Builder decodingOptions(BitmapFactory.Options decodingOptions) {
            builder.decodingOptions(decodingOptions);
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            builder.imageScaleType(imageScaleType.served());
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(builder.build());
        }
    }
}
