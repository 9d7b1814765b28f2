/*
 * Callback with two methods, each handing over a list: one of Model_Category items, one of
 * Model_ProductDetail items.
 */
package ondemand.store.common.instant_transfer;

import java.util.ArrayList;

import ondemand.store.model.Model_Category;
import ondemand.store.model.Model_ProductDetail;

public interface MultiCategoryParentSelection {
    void categoryList(ArrayList<Model_Category> categoryList);
    void productList(ArrayList<Model_ProductDetail> productList);
}
