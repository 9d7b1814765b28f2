/*
 * Carries one coupon's id, name, code, discount and status as strings through plain getters and
 * setters with no parsing or checks, so each field stays null until its setter runs.
 */
package ondemand.store.model;

public class Coupon {

    private String coupon_id;
    private String name;
    private String code;
    /**
     * Kept as text, so any arithmetic on the discount must parse it first.
     */
    private String discount;
    private String status;

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
