/*
 * Holds a care provider's contact details and builds a display name from the title, first name and
 * last name.
 */
package com.zalratra.cancernet.model

class Provider(var id: Int,
               var title: String?,
               var firstname: String?,
               var lastname: String?,
               var role: String?,
               var phone: String?,
               var email: String?,
               var address: String?,
               var notes: String?) {
    override fun toString(): String {
        var result: String = ""
        if (!title.isNullOrBlank()) {
            result += title!! + " "
        }
        if (!firstname.isNullOrBlank()) {
            result += firstname
        }
        // A space is added only when both names are present. For example, title "Dr" with last
        // name "Lee" gives "Dr Lee". "Dr" alone gives "Dr " with a trailing space, and all fields
        // blank give an empty string.
        if (!firstname.isNullOrBlank() && !lastname.isNullOrBlank()) {
            result += " "
        }
        if (!lastname.isNullOrBlank()) {
            result += lastname
        }
        return result
    }
}
