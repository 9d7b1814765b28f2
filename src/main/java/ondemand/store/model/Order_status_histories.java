/*
 * One entry in an order's status history: when it was added, the status text and a comment, each a
 * string left null until set.
 */
package ondemand.store.model;

public class Order_status_histories {

    private String date_added;
    private String status;
    private String comment;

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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
