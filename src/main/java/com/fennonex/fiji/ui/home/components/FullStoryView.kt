/*
 * Shows a full-screen, auto-advancing story viewer that displays one story image at a time under a
 * row of segmented progress bars. Four pieces of remembered state (current index, pause flag,
 * progress fraction and a restart counter) are shared by every part. The LaunchedEffect keys on
 * index, pause and restarts, so any change to them cancels the running timer loop and starts a
 * fresh one. Taps on the left and right zones and drag gestures change that state, and the loop
 * itself advances the index or dismisses. ProgressBar draws each segment from a fraction.
 */
package com.fennonex.fiji.ui.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.size.Size
import com.fennonex.fiji.data.models.Story
import com.fennonex.fiji.ui.theme.divider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

@Composable
fun FullStoryView(
    initialStory: Story,
    stories: List<Story>,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts at the story whose uuid matches initialStory; if none matches, indexOfFirst returns
    // -1, which is coerced to 0 so the first story shows.
    var currentIndex by remember { mutableIntStateOf(stories.indexOfFirst { it.uuid == initialStory.uuid }.coerceAtLeast(0)) }
    var isPaused by remember { mutableStateOf(false) }
    var progress by remember { mutableFloatStateOf(0f) }
    // Used only as an effect key: bumping it relaunches the loop even when the index and pause
    // flag have not changed.
    var restarts by remember { mutableIntStateOf(0) }

    // Milliseconds each story stays on screen before it advances by itself.
    val storyDuration = 5000L

    // Advances progress for the current story; moves to the next story or dismisses when done.
    val progressLoop: suspend CoroutineScope.() -> Unit = remember(stories, onDismiss) {
        {
            // While paused the launch does nothing and progress keeps its last value, so the bar
            // freezes in place.
            if (!isPaused) {
                // Reset on every launch, so resuming after a drag restarts the current story from
                // zero rather than continuing where it stopped.
                progress = 0f
                val startTime = System.currentTimeMillis()
                // Polls every 50 ms and derives progress from elapsed wall-clock time, so skipped
                // frames don't slow it down; e.g. 2500 ms elapsed gives 2500 / 5000 = 0.5.
                while (progress < 1f && !isPaused) {
                    delay(50)
                    progress = ((System.currentTimeMillis() - startTime).toFloat() / storyDuration).coerceAtMost(1f)
                }
                // Only a run that reached the end moves on; a run cut short by pausing leaves the
                // index alone.
                if (progress >= 1f) {
                    if (currentIndex < stories.size - 1) {
                        // Changing the index changes an effect key, which cancels this coroutine
                        // and starts a new loop for the next story.
                        currentIndex++
                    } else {
                        onDismiss()
                    }
                }
            }
        }
    }

    // Launch loop when index or pause changes, or the first story is restarted
    LaunchedEffect(currentIndex, isPaused, restarts) { progressLoop() }

    // Dragging pauses the story; a downward drag beyond the threshold dismisses it.
    val dragHandler = remember(onDismiss) {
        // The drag offset is reset at each drag start, so the threshold applies per gesture rather
        // than across gestures.
        PointerInputEventHandler {
            var dragY = 0f
            detectDragGestures(
                onDragStart = { isPaused = true; dragY = 0f },
                onDragEnd = { isPaused = false },
                onDragCancel = { isPaused = false },
                onDrag = { change, dragAmount ->
                    // Basic dismiss threshold in screen px, for the whole drag so far
                    dragY += dragAmount.y
                    if (dragY > 80f) {
                        // Positive y is downward, so only a downward drag past 80 px triggers
                        // this.
                        onDismiss()
                    }
                }
            )
        }
    }

    // Children are stacked in order: the image, then the tap zones above it, then the progress
    // bars, which are drawn last and sit on top.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit, dragHandler)
    ) {
        // The index only goes up while below size - 1 and only goes down while above 0, so after
        // the initial lookup it stays within the list.
        val story = stories[currentIndex]

        // Main Content
        if (story.imageUrl.startsWith("http")) {
            val context = LocalContext.current

            // Size.ORIGINAL loads the image at full resolution instead of the view size;
            // ContentScale.Fit keeps the whole image visible on the black background.
            SubcomposeAsyncImage(
                model = ImageRequest.Builder(context)
                    .data(story.imageUrl)
                    .size(Size.ORIGINAL)
                    .crossfade(true)
                    .build(),
                contentDescription = story.title,
                modifier = Modifier.fillMaxSize(),
                loading = {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // Shown until the request finishes.
                        CircularProgressIndicator(color = Color.White)
                    }
                },
                error = {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.divider),
                        contentAlignment = Alignment.Center
                    ) {
                        // The error state uses the same look as the placeholder for non-remote
                        // images.
                        Text("\uD83D\uDCF7", color = Color.White, style = MaterialTheme.typography.displayLarge)
                    }
                },
                contentScale = ContentScale.Fit
            )
        } else {
            // Placeholder when there is no remote image
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.divider),
                contentAlignment = Alignment.Center
            ) {
                Text("\uD83D\uDCF7", color = Color.White, style = MaterialTheme.typography.displayLarge)
            }
        }

        // Navigation Touch Zones
        Row(modifier = Modifier.fillMaxSize()) {
            // Left 35% - Previous
            val leftInteractionSource = remember { MutableInteractionSource() }
            // The weights split the row width 35/65; a null indication removes the ripple so taps
            // leave no visual trace.
            Box(
                modifier = Modifier
                    .weight(0.35f)
                    .fillMaxHeight()
                    .clickable(
                        interactionSource = leftInteractionSource,
                        indication = null
                    ) {
                        // On the first story, tapping left relaunches the loop, which restarts the
                        // story from zero.
                        if (currentIndex > 0) currentIndex--
                        else restarts++
                    }
            )

            // Right 65% - Next
            val rightInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .weight(0.65f)
                    .fillMaxHeight()
                    .clickable(
                        interactionSource = rightInteractionSource,
                        indication = null
                    ) {
                        // On the last story, a right tap closes the viewer, just as the timer does
                        // when it finishes.
                        if (currentIndex < stories.size - 1) currentIndex++
                        else onDismiss()
                    }
            )
        }

        // Progress Bars (Top)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // One equal-weight segment per story: earlier stories are full, the current one
                // shows live progress, and later ones are empty. With 3 stories, index 1 and
                // progress 0.4, the fills are 1, 0.4 and 0.
                stories.forEachIndexed { index, _ ->
                    ProgressBar(
                        fraction = when {
                            index < currentIndex -> 1f
                            index == currentIndex -> progress
                            else -> 0f
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            }

        }

    }
}

/**
 * Draws a translucent track with an opaque fill sized to the fraction of its width; the fraction
 * is clamped to 0..1, so out-of-range values draw an empty or full bar.
 */
@Composable
fun ProgressBar(fraction: Float, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .height(3.dp)
            .background(Color.White.copy(alpha = 0.3f), RoundedCornerShape(2.dp))
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(fraction.coerceIn(0f, 1f))
                .background(Color.White, RoundedCornerShape(2.dp))
        )
    }
}
