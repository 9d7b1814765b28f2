/*
 * Full category record: ids, parent id, sort order, status, image, thumbnail, name, description,
 * meta fields, path and keyword, defaulting to 0 or "".
 */
package ondemand.store.model

class Model_CategoryInfo {
    var categoryId: Int? = 0
    var image: String? = ""
    var thumpImage: String? = ""
    var parentId: Int? = 0
    var sortOrder: Int? = 0
    var status: Int? = 0
    var name: String? = ""
    var description: String? = ""
    var metaTitle: String? = ""
    var metaDescription: String? = ""
    var metaKeyword: String? = ""
    var path: String? = ""
    var keyword: String? = ""
}
