/*
 * Single-method callback invoked when a list should load more items.
 */
package ondemand.store.common.instant_transfer;

public interface OnLoadMoreListener {
    void onLoadMore();
}
