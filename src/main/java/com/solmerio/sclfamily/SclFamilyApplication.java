/*
 * Initialises Fresco once per process as the Application is created, so its pipeline exists before
 * any activity loads images; super.onCreate runs first.
 */
package com.solmerio.sclfamily;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class SclFamilyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Encoded images in Java buffers rather than native memory chunks.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }
}
