/*
 * Caches one disposable per navigator key and per type, creating each lazily through the caller's
 * factory. The remove method drops a navigator's whole inner map and calls onDispose on every
 * disposable that map held.
 */
package cafe.adriel.voyager.navigator.lifecycle

import cafe.adriel.voyager.core.concurrent.ThreadSafeMap
import cafe.adriel.voyager.navigator.Navigator
import kotlin.reflect.KType
import kotlin.reflect.typeOf

object NavigatorLifecycleStore {

    private val owners = ThreadSafeMap<String, ThreadSafeMap<KType, NavigatorDisposable>>()

    /**
     * The reified type argument becomes the inner map key, so repeated calls with the same T and
     * navigator return one instance.
     */
    inline fun <reified T : NavigatorDisposable> get(
        navigator: Navigator,
        noinline factory: (String) -> T
    ): T = get(navigator, typeOf<T>(), factory) as T

    fun <T : NavigatorDisposable> get(
        navigator: Navigator,
        screenDisposeListenerType: KType,
        factory: (String) -> T
    ): NavigatorDisposable {
        var ownerStoreMap = owners[navigator.key]
        if (ownerStoreMap == null) {
            ownerStoreMap = ThreadSafeMap()
            ownerStoreMap[screenDisposeListenerType] = factory(navigator.key)
            owners[navigator.key] = ownerStoreMap
        }
        var disposable = ownerStoreMap[screenDisposeListenerType]
        if (disposable == null) {
            disposable = factory(navigator.key)
            ownerStoreMap[screenDisposeListenerType] = disposable
        }
        return disposable
    }

    fun remove(navigator: Navigator) {
        // Entries live until this runs; a later get for the same key rebuilds them from the
        // factory.
        owners.remove(navigator.key)?.entries?.forEach { (_, disposable) ->
            disposable.onDispose(navigator)
        }
    }
}
