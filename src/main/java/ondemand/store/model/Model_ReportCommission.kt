/*
 * One commission report row; every figure, even order id and balance, is nullable text starting
 * empty.
 */
package ondemand.store.model

class Model_ReportCommission {
    var totalCommission: String? = ""
    var order_id: String? = ""
    var restaurant: String? = ""
    var commission: String? = ""
    var balance: String? = ""
    var total: String? = ""
}
