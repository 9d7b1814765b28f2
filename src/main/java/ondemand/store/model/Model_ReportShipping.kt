/*
 * One shipping report row; dates, order count and total are all nullable strings.
 */
package ondemand.store.model

class Model_ReportShipping {
    var DateStart:String?=""
    var DateEnd:String?=""
    var Title:String?=""
    var Orders:String?=""
    var Total:String?=""
}
