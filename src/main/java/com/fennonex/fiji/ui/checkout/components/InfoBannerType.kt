/*
 * These values select InfoBanner's colors, and each new value needs a branch in both of its when
 * expressions.
 */
package com.fennonex.fiji.ui.checkout.components

enum class InfoBannerType {
    INFO, SUCCESS, WARNING
}
