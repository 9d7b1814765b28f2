/*
 * A name paired with an Int value starting at 0.
 */
package ondemand.store.model

class Model_EnableDisable {
    var name: String? = ""
    var value: Int? = 0
}
