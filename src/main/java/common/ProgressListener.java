package common;

/**
 * Told how far a web page has loaded, 0 to 100.
 */
public interface ProgressListener {
    void onProgressChanged(int progress);
}
