// Stand-in for the share SDK's ShareMedia, which no registry here serves: what a share carries, as the text of a send Intent.
package tv.athena.share.api.model;

import android.content.Intent;

public abstract class ShareMedia {

    abstract String text();

    /** Adds anything beyond the text; nothing by default. */
    void addExtras(Intent intent) {
    }
}
