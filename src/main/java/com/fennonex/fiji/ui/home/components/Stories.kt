/*
 * Shows stories as a horizontally scrolling row of fixed-size rounded banner cards. StoriesView
 * hands each story, with its list position, to StoryBannerView. Each card shows the story's image
 * when its URL starts with "http", or else a camera placeholder, with the title laid over a dark
 * gradient at the bottom. Taps go back through onStoryClick with the story and its index.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.SubcomposeAsyncImage

import com.fennonex.fiji.data.models.Story
import com.fennonex.fiji.ui.theme.secondaryCardBackground
import com.fennonex.fiji.ui.theme.secondaryText
import com.fennonex.fiji.ui.theme.softShadow

/**
 * Every banner is this fixed size whatever the source image's aspect, so the row scrolls in even
 * 312dp steps once the 12dp gaps are added.
 */
private val BannerWidth = 300.dp
private val BannerHeight = 169.dp // ≈16:9

/**
 * With the default empty list the row renders no items, and with the default callback taps do
 * nothing.
 */
@Composable
fun StoriesView(
    stories: List<Story> = emptyList(),
    onStoryClick: (Story, Int) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    // The contentPadding insets the first and last banners by 16dp but still lets items scroll
    // under that edge, while spacedBy puts 12dp only between neighbouring items.
    LazyRow(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The index is the story's position in the stories list, captured per item so the caller
        // can tell which entry was tapped even if two stories are equal.
        itemsIndexed(stories) { index, story ->
            StoryBannerView(
                story = story,
                onClick = { onStoryClick(story, index) }
            )
        }
    }
}

@Composable
fun StoryBannerView(
    story: Story,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Modifier order matters here: shadow comes before clip so the shadow is drawn outside the
    // rounded bounds, and clip comes before background and clickable so the fill and the press
    // ripple follow the 16dp corners.
    Box(
        modifier = modifier
            .width(BannerWidth)
            .height(BannerHeight)
            .shadow(
                elevation = 6.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = MaterialTheme.colorScheme.softShadow,
                spotColor = MaterialTheme.colorScheme.softShadow
            )
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.secondaryCardBackground)
            .clickable(onClick = onClick)
    ) {
        // The prefix check is case-sensitive and matches both "http" and "https" URLs; any other
        // value, such as a value starting with "HTTP", skips loading and shows the placeholder.
        if (story.imageUrl.startsWith("http")) {
            // ContentScale.Crop fills the whole 300 by 169 box and trims whatever overflows, so
            // images of other shapes lose edges rather than showing bars.
            SubcomposeAsyncImage(
                model = story.imageUrl,
                contentDescription = story.title,
                modifier = Modifier.fillMaxSize(),
                loading = {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.secondaryCardBackground),
                        contentAlignment = Alignment.Center
                    ) { CircularProgressIndicator(Modifier.size(22.dp)) }
                },
                error = {
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.secondaryCardBackground),
                        contentAlignment = Alignment.Center
                    ) { Text("📷", color = MaterialTheme.colorScheme.secondaryText, style = MaterialTheme.typography.headlineMedium) }
                },
                contentScale = ContentScale.Crop
            )
        } else {
            // Same placeholder as the image error slot, so a bad URL and a failed load look alike.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.secondaryCardBackground),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "📷",
                    color = MaterialTheme.colorScheme.secondaryText,
                    style = MaterialTheme.typography.headlineMedium
                )
            }
        }
        // Gradient scrim behind title
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp)
                .align(Alignment.BottomCenter)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.7f)
                        )
                    )
                )
        )
        // Declared after the scrim so it draws on top; the 80dp gradient covers nearly half of the
        // 169dp card, and two lines of 16sp text with 14dp padding stay within it.
        Text(
            text = story.title,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(horizontal = 14.dp, vertical = 14.dp),
            color = Color.White,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            ),
            maxLines = 2
        )
    }
}
