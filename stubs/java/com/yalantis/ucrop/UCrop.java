/*
 * Small replacement for the uCrop image-crop library, which no registry serves for AndroidX.
 * Written from its callers in the app (EditorialActivity): it carries the crop request to
 * UCropActivity, which does the cropping, and reads the output Uri from the result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    static final String EXTRA_SOURCE_URI = "ucrop.source_uri";
    static final String EXTRA_OUTPUT_URI = "ucrop.output_uri";
    static final String EXTRA_ASPECT_RATIO_X = "ucrop.aspect_ratio_x";
    static final String EXTRA_ASPECT_RATIO_Y = "ucrop.aspect_ratio_y";
    static final String EXTRA_MAX_WIDTH = "ucrop.max_width";
    static final String EXTRA_MAX_HEIGHT = "ucrop.max_height";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_SOURCE_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_WIDTH, width);
        extras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The cropped image's Uri from the crop screen's result, or null. */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Display options of the crop screen. This replacement crops without showing a crop frame, so
     * they are carried along but change nothing.
     */
    public static class Options {
        private final Bundle bundle = new Bundle();

        public void setCircleDimmedLayer(boolean enabled) {
            bundle.putBoolean("ucrop.circle_dimmed_layer", enabled);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("ucrop.hide_bottom_controls", hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean("ucrop.free_style_crop", enabled);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean("ucrop.show_crop_frame", show);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean("ucrop.show_crop_grid", show);
        }
    }
}
