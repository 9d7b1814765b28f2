/*
 * Callback that hands a chosen parent category's id and name to its listener.
 */
package ondemand.store.common.instant_transfer;

public interface CategoryParent {
    void selectedParentCategory(int id, String name);
}
