/*
 * Single callback reporting the chosen image source: true for camera, false otherwise.
 */
package ondemand.store.common.instant_transfer;

public interface ImageSelectionType {
    void type(boolean isCamera);
}
