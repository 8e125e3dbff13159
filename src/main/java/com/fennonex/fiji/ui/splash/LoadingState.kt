/*
 * Lists the three states a splash-screen load can be in.
 */
package com.fennonex.fiji.ui.splash

enum class LoadingState {
    LOADING,
    LOADED,
    ERROR
}
