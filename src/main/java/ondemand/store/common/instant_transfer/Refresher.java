/*
 * Single-method callback asking its listener to refresh its content.
 */
package ondemand.store.common.instant_transfer;

public interface Refresher {
    void refresher();
}
