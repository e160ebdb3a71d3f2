// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: holds the link URI; see README.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** The link a dynamic link resolved to. */
public class PendingDynamicLinkData {

    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
