// Stand-in for the share SDK's text media e(text), which no registry here serves: shares the text alone.
package tv.athena.share.api.model;

public class e extends ShareMedia {
    private final String text;

    public e(String text) {
        this.text = text;
    }

    @Override
    String text() {
        return text;
    }
}
