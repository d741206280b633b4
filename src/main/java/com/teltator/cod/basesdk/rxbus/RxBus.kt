package com.teltator.cod.basesdk.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * An event bus: post(event) reaches every subscriber of the event's type.
 */
class RxBus private constructor() {

    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> = bus.ofType(eventType)

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun getInstance(): RxBus = instance
    }
}
