// Stand-in for the share SDK's IShareListener, which no registry here serves: a(product, fail) on failure, a(product) on success.
package tv.athena.share.api;

public interface IShareListener {
    void a(ShareProduct product, ShareFailResult fail);

    void a(ShareProduct product);
}
