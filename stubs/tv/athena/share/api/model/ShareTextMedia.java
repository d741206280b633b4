// Stand-in for the share SDK's text media ShareTextMedia(text), which no registry here serves: shares the text alone.
package tv.athena.share.api.model;

public class ShareTextMedia extends ShareMedia {
    private final String text;

    public ShareTextMedia(String text) {
        this.text = text;
    }

    @Override
    String text() {
        return text;
    }
}
