// Stand-in for Google Play services base for the support library (not served by any registry): an image address for Cast metadata.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}
