package com.fennonex.fiji.utils

/**
 * Build configuration constants
 */
object BuildConfig {
    /**
     * Hard-coded to true, so anything gated on this flag is enabled in every build.
     */
    const val DEBUG = true
}
