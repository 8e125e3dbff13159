package com.fennonex.fiji.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Extension function to convert Flow to StateFlow in the given scope
 */
fun <T> Flow<T>.asStateFlow(scope: CoroutineScope, initialValue: T): StateFlow<T> {
    // WhileSubscribed(5000) keeps the upstream alive five seconds after the last collector leaves,
    // so a brief resubscribe doesn't restart it.
    return this.stateIn(
        scope = scope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = initialValue
    )
}

/**
 * Convert price in kopecks to rubles (no decimal)
 */
fun Int.toRubleString(): String {
    // Integer division truncates kopecks: 12999 gives "129 ₽", and -150 gives "-1 ₽".
    return "${this / 100} ₽"
}

/**
 * Convert price in kopecks to formatted string
 */
fun Int.formatPrice(): String {
    // Identical to toRubleString, so kopecks are always dropped here too.
    return toRubleString()
}

/**
 * Safe string for display
 */
fun String?.orEmpty(): String {
    return this ?: ""
}

/**
 * Check if string is neither null nor empty
 */
fun String?.isNotNullOrEmpty(): Boolean {
    return !this.isNullOrEmpty()
}
