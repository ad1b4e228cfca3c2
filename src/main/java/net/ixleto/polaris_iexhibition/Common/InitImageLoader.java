/*
 * Builds the Universal Image Loader setup used across the app: getImgConfig makes the loader
 * configuration and installs getOptions as the default options. Every display that passes no
 * options of its own therefore caches in memory and on disk and honours EXIF rotation.
 */
package net.ixleto.polaris_iexhibition.Common;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The settings of the shared image loader: pictures come from card folders (file://) and from the
 * server (http://), cached in memory and on disk.
 */
public class InitImageLoader {

    public static ImageLoaderConfiguration getImgConfig(Context context) {
        return new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .defaultDisplayImageOptions(getOptions())
                .build();
    }

    public static DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }
}
