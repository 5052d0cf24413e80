// Stand-in for the analytics SDK's UserProfile extension: registering records it with MobileCore.
package com.adobe.marketing.mobile

object UserProfile {
    fun registerExtension() {
        MobileCore.registerExtension("UserProfile")
    }
}
