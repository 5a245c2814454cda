/*
 * Sets up process-wide libraries when the app starts: it builds a Fresco image pipeline config and
 * initializes Fresco with it, then obtains the Branch instance for either the live or the test
 * environment, chosen by AppConfig.branchIOEnvLive.
 */
package com.pelneno.UChatPay

import android.content.Context

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.pelneno.UChatPay.upay.utility.AppConfig

import io.branch.referral.Branch

class AppApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        MultiDex.install(this)

        // progressive JPEGs, resize/rotate for network images and downsampling
        val config = ImagePipelineConfig.newBuilder(this)
                .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build()

        // Fresco has to be initialized before any drawee view loads an image.
        Fresco.initialize(this, config)

        // Only one of the two Branch instances is created per launch.
        if (AppConfig.branchIOEnvLive) {
            Branch.getAutoInstance(this)
        } else
            Branch.getAutoTestInstance(this);
    }

}
