/*
 * Mutable holder for an option's name, id, value and sort order, all nullable.
 */
package ondemand.store.model

class Model_Option {
    var optionName: String? = ""
    var optionId: Int? = 0
    var optionValue: Int? = 0
    var sortOrder: Int? = 0
}
