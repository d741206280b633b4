package common

import java.util.concurrent.ConcurrentHashMap

/**
 * The handlers every new web page can call through its bridge, by name.
 */
object JsHandlerRegistry {

    private val registered = ConcurrentHashMap<String, JsHandler>()

    val handlers: Map<String, JsHandler>
        get() = registered

    fun register(handler: JsHandler) {
        registered[handler.name] = handler
    }
}
