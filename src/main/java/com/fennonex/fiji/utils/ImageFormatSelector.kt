package com.fennonex.fiji.utils

import android.os.Build
import com.fennonex.fiji.data.models.ProductMedia

/**
 * Selects the best image format (URL) based on device capabilities and available media formats.
 *
 * Priority order: AVIF (API 31+) -> WebP -> original URL
 */
object ImageFormatSelector {

    /**
     * Selects the best available image URL from the given [ProductMedia].
     *
     * @param media The product media containing URLs in multiple formats.
     *              Can be null if no media is available.
     * @return The selected image URL for the current device, or null if no media is given.
     */
    fun selectBestImageUrl(media: ProductMedia?): String? {
        // Null media yields null, letting callers show a placeholder.
        if (media == null) return null

        // Priority 1: AVIF (API 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // AVIF is only chosen on API 31 (S) and above; older devices skip straight to WebP.
            if (!media.avif.isNullOrEmpty()) {
                // An empty string counts as missing, so an empty AVIF or WebP entry falls through
                // to the next format.
                return media.avif
            }
        }

        // Priority 2: WebP
        if (!media.webp.isNullOrEmpty()) {
            // The final fallback, media.url, is returned unchecked and may itself be null or
            // empty.
            return media.webp
        }

        // Priority 3: Original URL (fallback)
        return media.url
    }
}
