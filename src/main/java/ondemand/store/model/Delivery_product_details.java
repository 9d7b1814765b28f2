/*
 * Describes one delivered product line (name, quantity, image and total), all strings set and read
 * directly, each null until a setter runs.
 */
package ondemand.store.model;

public class Delivery_product_details {

    private String name;
    /**
     * Quantity is text, so counting or summing needs parsing first.
     */
    private String quantity;
    private String image;
    private String total;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
