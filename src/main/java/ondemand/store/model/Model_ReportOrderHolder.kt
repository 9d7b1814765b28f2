package ondemand.store.model

/**
 * type is Constant.REPORT_TYPE_TOTAL for the totals row (the figures below) or
 * REPORT_TYPE_ORDER for one order (orderDetail).
 */
class Model_ReportOrderHolder {
    var type: String? = ""
    var total_order: Int? = 0
    var total_price: String? = ""
    var total_products: Int? = 0
    var todayTotal: String? = ""
    var todayOrders: String? = ""
    var weekTotal: String? = ""
    var weekOrders: String? = ""
    var monthTotal: String? = ""
    var monthOrders: String? = ""
    var orderDetail: Model_ReportSingleOrder? = null
}
