/*
 * Chat panel entry: sender text, receiver Int, and one message's id, text, name and date.
 */
package ondemand.store.model

class Model_ChatPanel {
    var sender: String? = ""
    var receiver: Int? = 0
    var messageId: Int? = 0
    var message: String? = ""
    var senderName: String? = ""
    var sentDate: String? = ""
}
