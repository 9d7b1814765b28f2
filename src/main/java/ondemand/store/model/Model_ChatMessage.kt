/*
 * One chat message: id, sender name, text, numeric type and date text.
 */
package ondemand.store.model

class Model_ChatMessage {
    var messageId: Int? = 0
    var senderName: String? = ""
    var message: String? = ""
    var type: Int? = 0
    var sentDate: String? = ""
}
