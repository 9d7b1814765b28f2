/*
 * One option value: option and value ids, label, image, sort order, type text, postType flag.
 */
package ondemand.store.model

class Model_OptionDetail {
    var optionId: Int? = 0
    var optionValueId: Int? = 0
    var optionValue: String? = ""
    var image: String? = ""
    var sortOrder: Int? = 0
    var type: String? = ""
    var postType: Boolean? = false
}
