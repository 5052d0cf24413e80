// Stand-in for the analytics SDK's Analytics extension: registering records it with MobileCore.
package com.adobe.marketing.mobile

object Analytics {
    fun registerExtension() {
        MobileCore.registerExtension("Analytics")
    }
}
