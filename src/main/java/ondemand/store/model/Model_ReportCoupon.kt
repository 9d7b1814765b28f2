/*
 * One coupon report row, with order count and total held as nullable strings.
 */
package ondemand.store.model

class Model_ReportCoupon {
    var coupon_name: String?=""
    var code: String?=""
    var orders: String?=""
    var total: String?=""
}
