// Stand-in for the share and sign-in SDK (com.umeng.socialize, not served by Maven Central): a share thumbnail, from a drawable id or an image URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    /**
     * Only the id or URL is kept; nothing is loaded.
     */
    public final Object source;

    public UMImage(Context context, int drawableId) {
        source = drawableId;
    }

    public UMImage(Context context, String url) {
        source = url;
    }
}
