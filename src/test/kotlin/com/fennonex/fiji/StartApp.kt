package com.fennonex.fiji

import org.junit.Test

/**
 * The start command (see README): starts the shop stand-in, launches MainActivity under
 * Robolectric, the app's host here, and prints what each window shows after the splash.
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        startApp()
        // The printed screen is the start command's output.
        println(screen())
    }
}
