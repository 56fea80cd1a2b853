// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this project
// from its callers; a stand-in, not the library.
package com.scwang.smartrefresh.layout.constant;

/** How the header moves; this stand-in knows one way: it slides down with the content. */
public enum SpinnerStyle {
    Translate
}
