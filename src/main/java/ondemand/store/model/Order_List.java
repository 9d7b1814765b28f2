/*
 * One row of an order list: id, customer name, telephone, status, date, total and delivery type,
 * all strings with direct getters and setters and no defaults.
 */
package ondemand.store.model;

public class Order_List {

    /**
     * Unlike Order_Info, this row carries no product lines or store record.
     */
    private String order_id;
    private String name;
    private String telephone;
    private String status;
    private String date;
    /**
     * Stored as text, so a sum over rows must parse each total first.
     */
    private String total;
    private String delivery_type;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }
}
