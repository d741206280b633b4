// A stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout 1.x), which no registry here serves.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout handed to a refresh listener.
 */
public interface RefreshLayout {
}
