package com.zalratra.cancernet.model

/**
 * Pairs a search hit with its category; item is untyped, so callers cast it according to type.
 */
data class SearchResult(var type: ResultType,
                   var item: Any) {
    enum class ResultType {
        NEWS,
        ARTICLE,
        CANCERTYPE,
        SYMPTOM,
        QUESTION,
        MEDICATION
    }
}
