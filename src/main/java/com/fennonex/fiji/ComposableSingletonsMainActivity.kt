/*
 * Holds one remembered composable lambda that renders the navigator's current screen through
 * SlideTransition. The cast exposes it as a plain three-argument function taking the navigator,
 * the current Composer and an Int.
 */
package com.fennonex.fiji

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.transitions.SlideTransition

object `ComposableSingletons$MainActivityKt` {
  /** Navigator content that shows the current screen with a [SlideTransition]. */
  @Suppress("UNCHECKED_CAST")
  internal val lambda_1: Function3<Navigator, Composer, Int, Unit> = composableLambdaInstance(
    -1603409983,
    false,
    @Composable { navigator: Navigator ->
      SlideTransition(navigator)
    }
  ) as Function3<Navigator, Composer, Int, Unit>
}
