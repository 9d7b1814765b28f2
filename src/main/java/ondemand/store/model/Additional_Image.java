/*
 * Holds one extra image for an item: a stored image name, a sort order kept as text, a path and an
 * optional Bitmap, read and written directly by plain accessors.
 */
package ondemand.store.model;

import android.graphics.Bitmap;

public class Additional_Image {

    private String image;
    private String sort_order;
    private String imagePath;
    /**
     * Nothing is loaded here; this holds whatever Bitmap a caller sets, keeping its pixels
     * reachable.
     */
    private Bitmap imageBitmap;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }
}
