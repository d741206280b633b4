// Stand-in for the share SDK's link media c(link), which no registry here serves: shares the link alone.
package tv.athena.share.api.model;

import android.net.Uri;

public class c extends ShareMedia {
    private final Uri link;

    public c(Uri link) {
        this.link = link;
    }

    @Override
    String text() {
        return link.toString();
    }
}
