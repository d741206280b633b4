// Stand-in for the share SDK's ShareProduct, which no registry here serves: the share targets, each with its key and its app's package.
package tv.athena.share.api;

public enum ShareProduct {
    FACEBOOK("facebook", "com.facebook.katana"),
    WHATSAPP("whatsapp", "com.whatsapp"),
    REDDIT("reddit", "com.reddit.frontpage"),
    INSTAGRAM("instagram", "com.instagram.android"),
    MESSENGER("messenger", "com.facebook.orca"),
    LINE("line", "jp.naver.line.android"),
    /** The system chooser: no app of its own. */
    SYSTEM("system", null);

    private final String key;
    final String packageName;

    ShareProduct(String key, String packageName) {
        this.key = key;
        this.packageName = packageName;
    }

    public String getKey() {
        return key;
    }
}
