/*
 * Mutable record for one product option value: ids, name, image, quantity, and two Double prices
 * that default to zero.
 */
package ondemand.store.model

class Model_ProductDetailOption {
    var productOptionId: Int? = 0
    var productOptionValueId: Int? = 0
    var productOptionName: String? = ""
    var productOptionImage: String? = ""
    var productOptionQuatity: Int? = 0
    var productOptionPrice: Double? = 0.0
    var productOptionOfferPrice: Double? = 0.0
}
