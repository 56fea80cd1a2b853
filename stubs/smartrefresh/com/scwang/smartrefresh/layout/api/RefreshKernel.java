// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this project
// from its callers; a stand-in, not the library.
package com.scwang.smartrefresh.layout.api;

/** Handed to a header when it is set up; the header here needs nothing from it. */
public interface RefreshKernel {
}
