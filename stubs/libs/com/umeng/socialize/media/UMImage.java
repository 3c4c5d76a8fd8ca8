// Stand-in for Umeng share's UMImage: an image attached to a share; the stand-in shares text
// only, so it keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }
}
