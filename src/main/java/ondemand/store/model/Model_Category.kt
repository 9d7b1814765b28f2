/*
 * Category entry with id, name, sort order and a selected flag starting false.
 */
package ondemand.store.model

class Model_Category {
    var categoryId: Int? = 0
    var categoryName: String? = ""
    var categorySortOrder: Int? = 0
    var selected: Boolean = false
}
