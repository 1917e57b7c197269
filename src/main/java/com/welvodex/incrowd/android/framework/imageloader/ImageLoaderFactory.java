/*
 * Builds a Universal Image Loader configuration that uses AttachmentDownloader, so images
 * requested through the configured loader can come from the app's custom URI schemes.
 * createImageLoaderConfig takes its default display options from createDisplayImageOptions. It
 * then sets up a disk cache in the app's cache directory and falls back to an unbounded cache if
 * the size-limited one cannot be opened. Both methods return builders rather than built objects,
 * so callers can change settings before building.
 */
package com.welvodex.incrowd.android.framework.imageloader;

import android.content.Context;

import com.welvodex.android.cdac.utils.DLog;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoaderFactory {
    /**
     * AttachmentDownloader also logs under this tag.
     */
    protected static final String TAG = "CDICImageLoader";

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, the byte cap for the LRU disk cache.
     */
    protected static final long DEFAULT_CACHE_SIZE = 50 * 1024 * 1024;

    public static DisplayImageOptions.Builder createDisplayImageOptions(Context context) {
        // Images are cached in memory and on disk, and EXIF orientation is applied when decoding.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .cacheOnDisk(true);

        return builder;
    }

    public static ImageLoaderConfiguration.Builder createImageLoaderConfig(Context context) {
        DisplayImageOptions options = createDisplayImageOptions(context).build();

        // false asks for the internal app cache directory rather than external storage.
        File cacheDir = StorageUtils.getCacheDirectory(context.getApplicationContext(), false);
        FileNameGenerator fileNameGenerator = new HashCodeFileNameGenerator();

        DiskCache diskCache;
        try {
            // No reserve directory is given, and a file-count limit of 0 means that only the byte
            // size bounds the cache.
            diskCache = new LruDiskCache(cacheDir, null, fileNameGenerator, DEFAULT_CACHE_SIZE, 0);
        } catch (IOException e) {
            // If the LRU cache can't be opened, images are still cached on disk in the same
            // directory, but with no size limit.
            DLog.e(TAG, "ImageLoaderFactory.createImageLoaderConfig() LruDiskCache failed -> UnlimitedDiskCache", e);
            diskCache = new UnlimitedDiskCache(cacheDir, null, fileNameGenerator);
        }

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(diskCache)
                .imageDownloader(new AttachmentDownloader(context))
                .defaultDisplayImageOptions(options);

        // Turns off the library's own logging globally.
        L.writeLogs(false);
        return config;
    }

}
