/*
 * One order as a report lists it; all thirteen fields are nullable strings starting "", so dates
 * and totals need parsing before use.
 */
package ondemand.store.model

class Model_ReportSingleOrder {
    var order_id: String? = ""
    var customerName: String? = ""
    var status: String? = ""
    var products: String? = ""
    var total: String? = ""
    var date_added: String? = ""
    var date_modified: String? = ""
    var date_delivery: String? = ""
    var shipping_code: String? = ""
    var payment_method: String? = ""
    var delivery_type: String? = ""
    var order_type: String? = ""
    var restaurant: String? = ""
}
