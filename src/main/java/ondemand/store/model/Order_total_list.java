/*
 * One total line of an order: a title paired with its display text, both plain strings.
 */
package ondemand.store.model;

public class Order_total_list {

    private String text;
    private String title;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
