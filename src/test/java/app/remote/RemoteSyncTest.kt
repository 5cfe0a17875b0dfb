package app.remote

import apistub.ApiStub
import app.api.RemoteApi
import app.tvplayer.tasks.TvCoroutineTask
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteSyncTest {
    private val stub = ApiStub.start(0)

    @After
    fun stop() = stub.stop()

    private fun sync(baseUrl: String, clientId: Int) =
        runBlocking { TvCoroutineTask(RemoteApi(baseUrl)).syncRemoteAsSnapshotSuspend(clientId, "") }

    @Test
    fun refusedLicenceGivesTheConfigWithNothingToPlay() {
        val snapshot = sync(stub.baseUrl(), 1234)
        val config = snapshot.config
        assertEquals(listOf("Loja Centro", 5, true, false), listOf(config.title, config.updateIntervalMinutes, config.blocked, config.streaming))
        assertEquals(listOf(emptyList<Any>(), emptyList(), emptyList()), listOf(snapshot.schedules, snapshot.tracks, snapshot.spots))
        assertEquals("Recepção" to 15, sync(stub.baseUrl(), 77).config.let { it.title to it.updateIntervalMinutes })
    }

    @Test
    fun unknownClientUnreachableServerAndHttpErrorsFail() {
        val unknown = assertThrows(NoSuchElementException::class.java) { sync(stub.baseUrl(), 999) }
        assertEquals("Cliente 999 não encontrado na API.", unknown.message)
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertThrows(ConnectException::class.java) { sync("http://127.0.0.1:$closedPort/api/WebService/", 1234) }
        val notFound = assertThrows(IOException::class.java) {
            RemoteApi(stub.baseUrl()).fetchText(emptyMap(), "ListarAgendamentosPorCliente/1234")
        }
        assertTrue(notFound.message, notFound.message!!.contains("HTTP 404"))
    }
}
