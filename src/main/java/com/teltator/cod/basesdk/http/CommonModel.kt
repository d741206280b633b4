package com.teltator.cod.basesdk.http

/**
 * A server answer: the payload, a message (for lists, where the data came from) and a status code.
 */
data class CommonModel<out T>(val data: T?, val message: String, val status: Int)
