/*
 * Mutable product record whose fields mostly start as empty strings, zero or false; only itemNote
 * and languageName are non-nullable.
 */
package ondemand.store.model

import java.util.ArrayList

class Model_ProductDetail {
    var productId: Int? = 0
    var productName: String? = ""
    var productImage: String? = ""
    var productDescription: String? = ""
    var productStatus: String? = ""
    var deliveryNote: String? = ""
    var itemNote = ""
    var languageName = ""
    var featureStatus: Int? = 0
    var select: Boolean? = false
    var sortOrder: Int? = 0
    /**
     * Starts null rather than empty, so callers must null-check before iterating.
     */
    var optionList: ArrayList<Model_ProductDetailOption>? = null
}
