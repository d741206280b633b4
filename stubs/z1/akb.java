// A stand-in for the SmartRefreshLayout library's refresh listener (obfuscated as z1.akb), which no registry here serves.
package z1;

/**
 * Told when the user has pulled the layout far enough to refresh.
 */
public interface akb {
    void a_(ajq refreshLayout);
}
