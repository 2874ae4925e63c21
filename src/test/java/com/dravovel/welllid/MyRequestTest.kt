/*
 * Checks MyRequest against a local echo server: get gives the body only for status 200 and null
 * for a 404 or a refused connection, while post gives the body as a string or "-1".
 */
package com.dravovel.welllid

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MyRequestTest {
    @Test
    fun givesTheBodyOnlyOnHttp200() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = ("echo:" + String(exchange.requestBody.readBytes())).toByteArray()
            // Only the path /ok answers 200; the body echoes the request either way, so the 404
            // still carries content.
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/ok") 200 else 404, body.size.toLong())
            exchange.responseBody.write(body)
            exchange.close()
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}"
        // A port just released by a closed ServerSocket, used as an address where the connection
        // is refused.
        val closed = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/ok"
        try {
            assertEquals("echo:", MyRequest().get("$url/ok").toString())
            assertNull(MyRequest().get("$url/missing"))
            assertNull(MyRequest().get(closed))
            assertEquals("echo:a=1&b=2", MyRequest().post("$url/ok", "a=1&b=2"))
            assertEquals("-1", MyRequest().post("$url/missing", "a=1"))
            assertEquals("-1", MyRequest().post(closed, "a=1"))
        } finally {
            server.stop(0)
        }
    }
}
