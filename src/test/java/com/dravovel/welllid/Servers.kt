/*
 * Starts the servers once per JVM, when a test first touches this object: each port comes from
 * opening and closing a ServerSocket(0), start() waits until its process accepts connections, and
 * a shutdown hook destroys both processes when the JVM exits.
 */
package com.dravovel.welllid

import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** The broker (Debian's mosquitto) and the geocoder stand-in on free loopback ports, for the tests. */
object Servers {
    private val brokerPort = ServerSocket(0).use { it.localPort }
    private val geocoderPort = ServerSocket(0).use { it.localPort }
    val broker = "tcp://127.0.0.1:$brokerPort"
    val geocoder = "http://127.0.0.1:$geocoderPort"
    /**
     * The broker's output goes here; tests search it for connection and disconnection lines.
     */
    val brokerLog: File = File.createTempFile("mosquitto", ".log")

    init {
        val config = File.createTempFile("mosquitto", ".conf")
        config.writeText("listener $brokerPort 127.0.0.1\nallow_anonymous true\n")
        val processes = listOf(
            start(brokerPort, ProcessBuilder("/usr/sbin/mosquitto", "-c", config.path).redirectErrorStream(true).redirectOutput(brokerLog)),
            start(geocoderPort, ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "stubs/geocoder/ReverseGeocoder.java", "$geocoderPort").inheritIO()),
        )
        Runtime.getRuntime().addShutdownHook(Thread { processes.forEach { it.destroy() } })
    }

    private fun start(port: Int, builder: ProcessBuilder): Process {
        val process = builder.start()
        val end = System.currentTimeMillis() + 30000
        // Tries to connect until the port accepts; the check fails once the process has died or 30
        // s have passed.
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            check(process.isAlive && System.currentTimeMillis() < end) { "${builder.command()} did not start" }
            Thread.sleep(50)
        }
        return process
    }
}
