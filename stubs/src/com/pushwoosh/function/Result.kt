// Stand-in for the push SDK's result type handed to inbox callbacks.
package com.pushwoosh.function

class Result<T, E : Exception>(val isSuccess: Boolean, val data: T?, val exception: E?)
