/*
 * Describes a store: names, owner, contacts, status and preparing time as strings, a location as
 * two boxed Doubles, an image and a logo each with a separate path field, and two int fields for
 * pickup and delivery. All accessors pass values straight through with no checks.
 */
package ondemand.store.model;

public class StoreInfo {

    private String name;
    private String name_arabic;
    private String owner;
    private String email;
    private String telephone;
    private String status;
    /**
     * Text, not a number, so a duration must be parsed before it is compared or added to a time.
     */
    private String preparing_time;
    /**
     * Boxed, so latitude and longitude can be null; unboxing a null into a double throws
     * NullPointerException, so check before doing arithmetic.
     */
    private Double latitude;
    private Double longitude;
    private String image;
    private String logo;
    /**
     * Kept apart from image, so the stored name and its path are set independently and one can
     * change without the other.
     */
    private String image_path;
    private String logo_path;
    /**
     * Primitive ints start at 0 when never set, so getPickup and getDelivery then return 0, never
     * null.
     */
    private int pickup;
    private int delivery;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_arabic() {
        return name_arabic;
    }

    public void setName_arabic(String name_arabic) {
        this.name_arabic = name_arabic;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getPreparing_time() {
        return preparing_time;
    }

    public void setPreparing_time(String preparing_time) {
        this.preparing_time = preparing_time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public int getPickup() {
        return pickup;
    }

    public void setPickup(int pickup) {
        this.pickup = pickup;
    }

    public int getDelivery() {
        return delivery;
    }

    public void setDelivery(int delivery) {
        this.delivery = delivery;
    }
}
