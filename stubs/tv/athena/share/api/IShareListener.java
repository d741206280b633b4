// Stand-in for the share SDK's IShareListener, which no registry here serves: onShareFail(product, fail) on failure, onShareSuccess(product) on success.
package tv.athena.share.api;

public interface IShareListener {
    void onShareFail(ShareProduct product, ShareFailResult fail);

    void onShareSuccess(ShareProduct product);
}
