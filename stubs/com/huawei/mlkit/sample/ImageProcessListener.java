/* Stand-in for the auto-cut module built on Huawei ML Kit's image segmentation, which can't be had here. */
package com.huawei.mlkit.sample;

import android.graphics.Bitmap;

public interface ImageProcessListener {
    void onSuccess(Bitmap bitmap);

    void onFailure(Exception e);
}
