// Stand-in for the push SDK's tag set and its Builder.
package com.pushwoosh.tags

class TagsBundle private constructor(val tags: Map<String, Any>) {

    class Builder {
        private val tags = HashMap<String, Any>()

        fun putList(key: String, value: List<String>): Builder {
            tags[key] = ArrayList(value)
            return this
        }

        fun build(): TagsBundle = TagsBundle(HashMap(tags))
    }
}
