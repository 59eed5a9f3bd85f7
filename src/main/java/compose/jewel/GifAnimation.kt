/*
 * Plays an animation decoded by a Skia codec: update turns a nanosecond clock reading into a frame
 * index, and draw decodes that frame into one reused bitmap and paints it at the origin. The first
 * update fixes the start time, and elapsed time wraps modulo the summed durations so playback
 * loops.
 */
package compose.jewel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Image

internal class GifAnimation(private val codec: Codec) {
    private val bitmap: Bitmap = Bitmap().apply {
        allocPixels(codec.imageInfo)
    }

    // Frame durations in nanoseconds (codec reports milliseconds).
    private val durations: List<Long> = codec.framesInfo.map { it.duration * 1_000_000L }
    private val totalDuration: Long = durations.sum()

    /**
     * -1 marks that update has not run yet.
     */
    private var startTime: Long = -1

    private var lastFrame: Int = 0
    private var lastDuration: Long = 0

    internal var frame: Int by mutableStateOf(0)

    fun update(nanoTime: Long) {
        if (startTime == -1L) {
            startTime = nanoTime
        }
        // A zero total would make the modulo divide by zero, so frame stays 0.
        frame = if (totalDuration == 0L) 0 else frameOf((nanoTime - startTime) % totalDuration)
    }

    // Continues the search from the last found frame; starts over at frame 0 once the time has wrapped around.
    private fun frameOf(time: Long): Int {
        // With durations of 100 and 100 ms, a time of 150 ms stops at frame 1 with lastDuration
        // 100 ms; a wrapped time of 20 ms is below that, so the search restarts at frame 0.
        if (time < lastDuration) {
            lastFrame = 0
            lastDuration = 0
        }
        var duration = lastDuration
        for (index in lastFrame until durations.size) {
            if (duration + durations[index] > time) {
                lastFrame = index
                lastDuration = duration
                return index
            }
            duration += durations[index]
        }
        lastFrame = 0
        lastDuration = 0
        return 0
    }

    fun draw(canvas: Canvas) {
        codec.readPixels(bitmap, frame)
        canvas.drawImage(Image.makeFromBitmap(bitmap), 0f, 0f)
    }
}
