/*
 * Provides an unlimited-size disk cache for Universal Image Loader, together with a name generator
 * that stores each image as "teacher_" plus the hash of its URI plus ".jpg".
 */
package com.talrorel.teacher.common;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Disk cache
 */
public final class TeacherDiskCache extends UnlimitedDiskCache {

    private static String filePrefix = "teacher_";

    public TeacherDiskCache(File cacheDir) {
        super(cacheDir);
    }

    public TeacherDiskCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        // The null second argument gives the cache no reserve directory.
        super(cacheDir, null, fileNameGenerator);
    }

    /**
     * Hash code name generator
     */
    public final static class HashFileNameGenerator implements FileNameGenerator {

        @Override
        public String generate(String imageUri) {
            // For example, a URI whose hashCode is -12345 becomes teacher_-12345.jpg. Two URIs
            // with equal hash codes map to the same file.
            return filePrefix + String.valueOf(imageUri.hashCode()) + ".jpg";
        }
    }
}
