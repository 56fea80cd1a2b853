// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this project
// from its callers; a stand-in, not the library.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** The refresh container, as its header and listeners see it. */
public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setHeaderMaxDragRate(float rate);

    RefreshLayout finishRefresh();
}
