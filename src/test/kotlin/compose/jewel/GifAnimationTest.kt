/*
 * Checks GifAnimation's frame timing on GIFs built in memory with ImageIO and decoded by a Skia
 * codec. update takes a time in nanoseconds and frame gives the index to draw; the frame durations
 * come from each image's graphic control extension, written by the gif helper in hundredths of a
 * second.
 */
package compose.jewel

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageTypeSpecifier
import javax.imageio.metadata.IIOMetadataNode
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GifAnimationTest {
    @Test
    fun `frames show for their own durations, the last one too, and loop, and a still GIF shows its one frame`() {
        // Three frames of 10 hundredths each, that is 100 ms a frame.
        val animation = GifAnimation(Codec.makeFromData(Data.makeFromBytes(gif(frames = 3, delayHundredths = 10))))
        // Nanoseconds in a millisecond, because update takes nanoseconds.
        val millis = 1_000_000L
        // 100 ms a frame: a loop takes 300 ms
        val shown = listOf(0L, 50, 120, 250, 320, 450, 580).map { animation.update(it * millis); animation.frame }
        // Trace: 0 and 50 ms fall in frame 0, 120 in frame 1, 250 in frame 2; 320 is 20 ms into
        // the second loop, frame 0; 450 gives 150, frame 1; 580 gives 280, frame 2.
        assertEquals(listOf(0, 0, 1, 2, 0, 1, 2), shown)

        // a still GIF has no frame durations: its one frame shows
        val still = GifAnimation(Codec.makeFromData(Data.makeFromBytes(gif(frames = 1, delayHundredths = 0))))
        still.update(0)
        still.update(50 * millis)
        assertEquals(0, still.frame)
    }

    /** An animated GIF of [frames] frames of [delayHundredths] hundredths of a second each. */
    private fun gif(frames: Int, delayHundredths: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val writer = ImageIO.getImageWritersByFormatName("gif").next()
        ImageIO.createImageOutputStream(out).use { stream ->
            writer.output = stream
            // No stream metadata, so the writer uses its defaults for the whole file.
            writer.prepareWriteSequence(null)
            repeat(frames) { index ->
                val image = BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, index * 0x404040) }
                val metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null)
                // The per-image metadata is edited as a tree in the standard GIF image format and
                // written back into the same metadata.
                val root = metadata.getAsTree("javax_imageio_gif_image_1.0") as IIOMetadataNode
                root.appendChild(IIOMetadataNode("GraphicControlExtension").apply {
                    setAttribute("disposalMethod", "none")
                    setAttribute("userInputFlag", "FALSE")
                    setAttribute("transparentColorFlag", "FALSE")
                    // The delay is stored in hundredths of a second, the unit of a GIF graphic
                    // control extension.
                    setAttribute("delayTime", "$delayHundredths")
                    setAttribute("transparentColorIndex", "0")
                })
                metadata.setFromTree("javax_imageio_gif_image_1.0", root)
                writer.writeToSequence(IIOImage(image, null, metadata), null)
            }
            writer.endWriteSequence()
        }
        return out.toByteArray()
    }
}
