/*
 * Single-method callback asking its listener to refresh after an option update.
 */
package ondemand.store.common.instant_transfer;

public interface ProductOptionUpdate {
    void refresh();
}
