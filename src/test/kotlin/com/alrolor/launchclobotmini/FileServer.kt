/*
 * Controls the local file server that the UI tests reach on loopback ports 21 and 8088. It can
 * also swap that server for one that stalls or one that answers without a body. One object holds
 * all the state for every test in the JVM: the server process, any stalled sockets and any
 * answering HttpServer. start must run after stall or answer, because only start closes those
 * replacements before it relaunches the server.
 */
package com.alrolor.launchclobotmini

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * Runs the file-server stand-in (stubs/fileserver.py over stubs/files) for the tests and the start.
 * A test may take it away (stop), or put a server in its place that accepts and never answers (stall)
 * or that answers every HTTP request with one status and no body (answer).
 */
object FileServer {
    private var process: Process? = null
    private val stalled = mutableListOf<ServerSocket>()
    private var answering: HttpServer? = null

    fun start() {
        stalled.forEach { it.close() }
        stalled.clear()
        answering?.stop(0)
        answering = null
        // If port 21 already answers, the process from an earlier test is reused instead of
        // launched twice, and the wait for 8088 is skipped.
        if (isOpen(21)) return
        process = ProcessBuilder("stubs/fileserver.py", "stubs/files")
            .redirectErrorStream(true)
            .redirectOutput(File("target/fileserver.log"))
            .start()
        // The shutdown hook kills the child process when the JVM exits, even if no test calls
        // stop.
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        waitUntil { isOpen(21) && isOpen(8088) }
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
        // Waiting until both ports close keeps a following stall or answer from binding while the
        // old server still holds the port.
        waitUntil { !isOpen(21) && !isOpen(8088) }
    }

    /** Stops the stand-in and listens on [port] without ever answering. start() ends it. */
    fun stall(port: Int) {
        stop()
        stalled += ServerSocket().apply {
            // reuseAddress lets the bind succeed right after stop has freed the port.
            reuseAddress = true
            // The socket is bound but accept is never called, so a client's connection completes
            // and then receives no data.
            bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        }
    }

    /** Stops the stand-in and answers every HTTP request on [port] with [status] and no body. start() ends it. */
    fun answer(port: Int, status: Int) {
        stop()
        answering = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            // A length of -1 sends the headers with no body, and close ends the exchange.
            createContext("/") { it.sendResponseHeaders(status, -1); it.close() }
            start()
        }
    }

    private fun isOpen(port: Int) = try {
        // Each probe gives up after 200 ms.
        Socket().use { it.connect(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 200) }
        true
    } catch (e: Exception) {
        false
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Polls every 50 ms for up to 10 s, then fails with a pointer to the server log.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "file server: see target/fileserver.log" }
            Thread.sleep(50)
        }
    }
}
