// Stand-in for the share SDK's ShareMixContent, which no registry here serves: text and link as the text, the image as the stream.
package tv.athena.share.api.model;

import android.content.Intent;
import android.net.Uri;

public class ShareMixContent extends ShareMedia {
    private final String text;
    private final Uri link;
    private final Uri image;

    public ShareMixContent(String text, Uri link, Uri image) {
        this.text = text;
        this.link = link;
        this.image = image;
    }

    @Override
    String text() {
        return text + " " + link;
    }

    @Override
    void addExtras(Intent intent) {
        intent.putExtra(Intent.EXTRA_STREAM, image);
    }
}
