// Stand-in for the share SDK's link media ShareLinkMedia(link), which no registry here serves: shares the link alone.
package tv.athena.share.api.model;

import android.net.Uri;

public class ShareLinkMedia extends ShareMedia {
    private final Uri link;

    public ShareLinkMedia(Uri link) {
        this.link = link;
    }

    @Override
    String text() {
        return link.toString();
    }
}
