// Stand-in for the analytics SDK's Lifecycle extension: registering records it with MobileCore.
package com.adobe.marketing.mobile

object Lifecycle {
    fun registerExtension() {
        MobileCore.registerExtension("Lifecycle")
    }
}
