/*
 * Contract for a group that adds its images to two caller-supplied lists and frees its resources
 * in release; EMPTY is a shared instance for which both calls do nothing.
 */
package com.amazon.firelauncher.images.imagesource;

import android.content.Context;

import com.amazon.sics.IFileIdentifier;

import java.util.List;

/**
 * Group of images that will be passed to SICS.
 */
public interface ImageGroup {
    public void populateImages(Context context, int orientation, boolean compressTextures, List<? super IFileIdentifier> atfImages, List<? super IFileIdentifier> btfImages);
    void release();

    ImageGroup EMPTY = new ImageGroup() {
        @Override
        public void populateImages(final Context context, final int orientation, final boolean compressTextures, final List<? super IFileIdentifier> atfImages, final List<? super IFileIdentifier> btfImages) { }

        @Override
        public void release() { }
    };
}
