package com.fennonex.fiji.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.fennonex.fiji.ui.checkout.components.InfoBanner
import com.fennonex.fiji.ui.checkout.components.InfoBannerType

/**
 * Information banners.
 *
 * Displays free delivery info banner and minimum order warning banner if applicable.
 *
 * @param freeDeliveryMessage Free delivery message.
 * @param minimumOrderMessage Minimum order warning message.
 */
@Composable
internal fun LazyItemScope.InfoBannersItem(
    freeDeliveryMessage: State<String?>,
    minimumOrderMessage: State<String?>
) {
    // Both banners are optional; when both messages are null the column is empty but still
    // occupies a list item. Spacing applies only between banners actually shown.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A null message hides the info banner entirely; an empty string still shows an empty
        // banner.
        freeDeliveryMessage.value?.let { message ->
            InfoBanner(
                message = message,
                type = InfoBannerType.INFO
            )
        }

        // Shown after the delivery banner, as a warning, independently of it.
        minimumOrderMessage.value?.let { message ->
            InfoBanner(
                message = message,
                type = InfoBannerType.WARNING
            )
        }
    }
}
