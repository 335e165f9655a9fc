/*
 * Callback with no arguments that asks the implementer to load more items.
 */
package com.tortetia.live.Utils;

public interface OnLoadMoreListener {
    void onLoadMore();
}
