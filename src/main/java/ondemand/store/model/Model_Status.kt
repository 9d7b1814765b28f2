/*
 * A name and value pair, both nullable strings starting empty.
 */
package ondemand.store.model

class Model_Status {
    var name: String? = ""
    var value: String? = ""
}
