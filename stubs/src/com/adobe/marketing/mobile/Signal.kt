// Stand-in for the analytics SDK's Signal extension: registering records it with MobileCore.
package com.adobe.marketing.mobile

object Signal {
    fun registerExtension() {
        MobileCore.registerExtension("Signal")
    }
}
