/*
 * Loads three resources through ExternalResourceLoaderImpl within one session. The first is a
 * server path resolved against the base URL. The second is the same path as an absolute URL, which
 * must return identical bytes. The third is a base64 data URI, decoded to its bytes. Each test
 * instance starts its own StandInServer, which is stopped after the test.
 */
package com.jetbrains.toolbox

import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test
import standin.StandInServer

class ExternalResourceLoaderImplTest {
    private val server = StandInServer(0).start()

    @AfterEach
    fun stop() = server.stop()

    @Test
    fun `an image of the server and a data URI load`() = runBlocking {
        val loader = ExternalResourceLoaderImpl(server.url)
        loader.startSession()
        val image = loader.load("/img/app-9.9.0.png")!!
        assertNotNull(ImageIO.read(ByteArrayInputStream(image)))
        assertArrayEquals(image, loader.load("${server.url}/img/app-9.9.0.png"))
        assertArrayEquals("hello".toByteArray(), loader.load("data:text/plain;base64,aGVsbG8="))
        loader.endSession()
    }
}
