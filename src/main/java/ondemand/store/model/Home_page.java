/*
 * Plain mutable holder for a host name, an image reference and four sales and product totals, with
 * getters and setters that do no validation or derivation.
 */
package ondemand.store.model;

public class Home_page {

    private String host_name;
    private String image;

    /**
     * All four totals are held as String rather than numbers, so callers must parse them before
     * doing any arithmetic or comparison; each stays null until its setter runs.
     */
    private String total_sales;
    private String total_orders;
    private String total_complete_sales;
    private String total_products;

    public String getTotal_sales() {
        return total_sales;
    }

    public void setTotal_sales(String total_sales) {
        this.total_sales = total_sales;
    }

    public String getTotal_orders() {
        return total_orders;
    }

    public void setTotal_orders(String total_orders) {
        this.total_orders = total_orders;
    }

    public String getTotal_complete_sales() {
        return total_complete_sales;
    }

    public void setTotal_complete_sales(String total_complete_sales) {
        this.total_complete_sales = total_complete_sales;
    }

    public String getTotal_products() {
        return total_products;
    }

    public void setTotal_products(String total_products) {
        this.total_products = total_products;
    }

    /**
     * Returns null if setHost_name was never called.
     */
    public String getHost_name() {
        return host_name;
    }

    public void setHost_name(String host_name) {
        this.host_name = host_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }



}
