// Stand-in for the analytics SDK's Identity extension: registering records it with MobileCore.
package com.adobe.marketing.mobile

object Identity {
    fun registerExtension() {
        MobileCore.registerExtension("Identity")
    }
}
