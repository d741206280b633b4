// A stand-in for the SmartRefreshLayout library's refresh-layout type (obfuscated as z1.ajq), which no registry here serves.
package z1;

/**
 * The refresh layout handed to a refresh listener.
 */
public interface ajq {
}
