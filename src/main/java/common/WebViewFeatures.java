package common;

/**
 * The abilities a web page gets, as bit flags: 1 JavaScript (and the page's interface to the activity),
 * 2 cache, 4 clear form data, 8 clear history, 16 transparent background.
 */
public class WebViewFeatures {

    private int features = 1;

    public int getFeatures() {
        return features;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    /**
     * True when every bit of feature is set.
     */
    public boolean hasFeature(int feature) {
        return (features & feature) == feature;
    }
}
