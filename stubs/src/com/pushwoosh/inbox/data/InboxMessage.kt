// Stand-in for the push SDK's inbox message.
package com.pushwoosh.inbox.data

import java.util.Date

class InboxMessage(val title: String?, val message: String, val sendDate: Date)
