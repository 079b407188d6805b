/*
 * Builds the image pipeline configuration with the builder's defaults on the first call and
 * returns that same instance to every later caller. Methods are synchronized so two first calls
 * cannot build it twice. Later contexts are ignored.
 */
package com.lanritro.smartpage.viewer.image;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The image pipeline configuration of the smart page's card images.
 */
public class ImagePipelineConfigFactory {
    private static ImagePipelineConfig sOkHttpImagePipelineConfig;

    public static synchronized ImagePipelineConfig getOkHttpImagePipelineConfig(Context context) {
        if (sOkHttpImagePipelineConfig == null) {
            sOkHttpImagePipelineConfig = ImagePipelineConfig.newBuilder(context).build();
        }
        return sOkHttpImagePipelineConfig;
    }
}
