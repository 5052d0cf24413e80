// Stand-in for the push SDK's inbox: no push reaches this machine, so the messages live in this
// object's own list, filled through deliver (by a test), and loadMessages answers with them.
package com.pushwoosh.inbox

import android.util.Log
import com.pushwoosh.function.Result
import com.pushwoosh.inbox.data.InboxMessage

object PushwooshInbox {
    private val messages = ArrayList<InboxMessage>()

    @Synchronized
    fun deliver(message: InboxMessage) {
        messages.add(message)
        Log.i("Push", "inbox message \"${message.title}\" delivered")
    }

    @Synchronized
    fun loadMessages(callback: (Result<Collection<InboxMessage>, Exception>) -> Unit) {
        callback(Result(true, ArrayList(messages), null))
    }
}
