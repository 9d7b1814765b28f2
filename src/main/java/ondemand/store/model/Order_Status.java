/*
 * Simple mutable pair of an order status identifier and its name, both plain strings with no
 * validation.
 */
package ondemand.store.model;

public class Order_Status {


    /**
     * The accessor names keep this field's spelling.
     */
    private String order_ststus_id;
    private String name;

    public String getOrder_ststus_id() {
        return order_ststus_id;
    }

    public void setOrder_ststus_id(String order_ststus_id) {
        this.order_ststus_id = order_ststus_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
