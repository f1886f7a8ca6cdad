package com.library.helper.chat.model

import java.io.Serializable

/** A chat room; a stream's chat is keyed by the stream id. */
class Chat : Serializable {
    var chatId: String? = null
    var dbId: Int = 0
    var name: String? = null
}
