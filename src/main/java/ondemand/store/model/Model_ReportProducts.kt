/*
 * One product report row; quantity and total are nullable strings, not numbers.
 */
package ondemand.store.model

class Model_ReportProducts {
    var product_name: String?=""
    var quantity: String?=""
    var total: String?=""
}
