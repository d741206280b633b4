// Stand-in for the share SDK's entry ShareApi.share(activity, product, content, listener), which no registry here serves:
// sends the content to the product's app (the system chooser for SYSTEM) with an Intent, then tells the listener.
package tv.athena.share.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import tv.athena.share.api.model.ShareMediaContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(Activity activity, ShareProduct product, ShareMediaContent content, IShareListener listener) {
        Intent intent = content.toIntent();
        if (product.packageName != null) {
            intent.setPackage(product.packageName);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            listener.onShareFail(product, new ShareFailResult(ShareFailResult.CODE_NO_APP, "no activity takes the share in " + product.packageName));
            return;
        }
        listener.onShareSuccess(product);
    }
}
