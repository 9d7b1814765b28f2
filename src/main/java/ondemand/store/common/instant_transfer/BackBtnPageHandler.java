/*
 * Implemented by Activity_BackBtn_Container to open the store chat for an id and name.
 */
package ondemand.store.common.instant_transfer;

public interface BackBtnPageHandler {
    void LoadMessageInbox(int id, String name);
}
