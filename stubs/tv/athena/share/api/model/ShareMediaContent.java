// Stand-in for the share SDK's ShareMediaContent, which no registry here serves: a title, a hashtag and the media, made
// into a plain-text send Intent.
package tv.athena.share.api.model;

import android.content.Intent;

public class ShareMediaContent {
    private final String title;
    private final String hashtag;
    private final ShareMedia media;

    public ShareMediaContent(String title, String hashtag, ShareMedia media) {
        this.title = title;
        this.hashtag = hashtag;
        this.media = media;
    }

    /** The send Intent for this content; the hashtag follows the text. */
    public Intent toIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, media.text() + " " + hashtag);
        media.addExtras(intent);
        return intent;
    }
}
