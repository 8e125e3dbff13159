package com.fennonex.fiji.ui.auth.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Shows the raw national digits grouped as the placeholder: "9001234567" -> "900 123 45 67".
 * A space is inserted only before a digit that exists, so "9001" shows as "900 1".
 */
class PhoneVisualTransformation : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val formatted = buildString {
            raw.forEachIndexed { index, char ->
                if (index in SPACE_BEFORE) append(' ')
                append(char)
            }
        }

        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                // Every space inserted before a digit left of the offset shifts it by one
                val spaces = SPACE_BEFORE.count { it < offset && it < raw.length }
                return offset + spaces
            }

            override fun transformedToOriginal(offset: Int): Int {
                // Space positions in the formatted text: 3, 7 and 10
                val spaces = SPACE_BEFORE.withIndex().count { (i, digitIndex) ->
                    digitIndex < raw.length && digitIndex + i < offset
                }
                return (offset - spaces).coerceIn(0, raw.length)
            }
        }

        return TransformedText(AnnotatedString(formatted), offsetMapping)
    }

    override fun equals(other: Any?): Boolean = other is PhoneVisualTransformation

    override fun hashCode(): Int = PhoneVisualTransformation::class.hashCode()

    private companion object {
        // Raw digit indices that get a space in front of them (3-3-2-2 grouping)
        val SPACE_BEFORE = listOf(3, 6, 8)
    }
}
