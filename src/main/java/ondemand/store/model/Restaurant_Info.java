/*
 * Mutable holder pairing a StoreInfo with a non-available date string.
 */
package ondemand.store.model;

public class Restaurant_Info {

    /**
     * Stored exactly as given with no format check; null until set.
     */
    private String  non_available_date;
    private StoreInfo storeInfo;

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public void setStoreInfo(StoreInfo storeInfo) {
        this.storeInfo = storeInfo;
    }

    public String getNon_available_date() {
        return non_available_date;
    }

    public void setNon_available_date(String non_available_date) {
        this.non_available_date = non_available_date;
    }
}
