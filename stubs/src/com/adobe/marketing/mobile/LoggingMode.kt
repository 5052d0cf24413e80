// Stand-in for the analytics SDK's log level setting.
package com.adobe.marketing.mobile

enum class LoggingMode {
    DEBUG
}
