/*
 * Wraps a request outcome: success may be null, statusCode defaults to -1 and data is untyped.
 * @JvmOverloads lets Java callers omit trailing arguments.
 */
package com.zalratra.cancernet.model

class NetworkResponse @JvmOverloads constructor(var success: Boolean?,
                      var statusCode: Int = -1,
                      var data: Any? = null) {
    companion object {
        /**
         * These negative codes sit outside the HTTP status range, so they share statusCode without
         * clashing.
         */
        public const val SC_NOT_LOGGED_IN = -998
        public const val SC_OFFLINE = -999
        public const val SC_FORBIDDEN = -997
        public const val SC_IN_BACKOFF_STATE = -995
        public const val SC_OS_PERMISSION_BLOCKED = -996
        public const val SC_SSL_ERROR = -994
    }
}
