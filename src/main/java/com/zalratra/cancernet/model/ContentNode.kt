/*
 * A mutable node in a content tree: it can hold child nodes and a link back to its parent, plus
 * display and publishing details.
 */
package com.zalratra.cancernet.model

import java.util.Date

class ContentNode(
    var id: Int = 0,
    var name: String? = null,
    var description: String? = null,
    var heading: String? = null,
    var link: String? = null,
    var nodeType: Int? = null
) {
    var iconId: Int = 0
    var childNodes: ArrayList<ContentNode>? = null
    var parentNode: ContentNode? = null
    var published: Date? = null
    var hasChildLinks: Boolean = false
}
