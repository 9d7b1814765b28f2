/*
 * Gathers one order's full details: the customer's name, email and phone, the order id, date,
 * status and types as strings, the store as a StoreInfo, and four lists for delivered products,
 * total lines, status history and available statuses. Every accessor reads or writes its field
 * directly, so nothing has a default: all fields stay null until their setter runs.
 */
package ondemand.store.model;

import java.util.ArrayList;

public class Order_Info {

    private String firstname;
    private String lastname;
    private String email;
    private String phone;
    private String order_id;
    private String date_added;
    private String status;
    private String delivery_type;
    private String order_type;
    /**
     * Nested store record, null until setStore_info is called.
     */
    private StoreInfo store_info;
    /**
     * Each element holds one product's name, quantity, image and total; the setter stores the list
     * reference as given, so a caller that later edits that list also changes this order.
     */
    private ArrayList<Delivery_product_details> delivery_product_details;
    /**
     * Title and text pairs, one per total line.
     */
    private ArrayList<Order_total_list> order_total_lists;
    /**
     * Each entry pairs a date, a status and a comment.
     */
    private ArrayList<Order_status_histories> order_status_histories;
    private ArrayList<Order_Status> order_statuses;

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public StoreInfo getStore_info() {
        return store_info;
    }

    public void setStore_info(StoreInfo store_info) {
        this.store_info = store_info;
    }

    /**
     * Returns the stored list itself, not a copy, and returns null if the setter never ran, so
     * iterating it then throws NullPointerException.
     */
    public ArrayList<Delivery_product_details> getDelivery_product_details() {
        return delivery_product_details;
    }

    public void setDelivery_product_details(ArrayList<Delivery_product_details> delivery_product_details) {
        this.delivery_product_details = delivery_product_details;
    }

    public ArrayList<Order_total_list> getOrder_total_lists() {
        return order_total_lists;
    }

    public void setOrder_total_lists(ArrayList<Order_total_list> order_total_lists) {
        this.order_total_lists = order_total_lists;
    }

    public ArrayList<Order_status_histories> getOrder_status_histories() {
        return order_status_histories;
    }

    public void setOrder_status_histories(ArrayList<Order_status_histories> order_status_histories) {
        this.order_status_histories = order_status_histories;
    }

    public ArrayList<Order_Status> getOrder_statuses() {
        return order_statuses;
    }

    public void setOrder_statuses(ArrayList<Order_Status> order_statuses) {
        this.order_statuses = order_statuses;
    }
}
