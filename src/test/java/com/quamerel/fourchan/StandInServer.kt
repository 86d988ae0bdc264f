package com.quamerel.fourchan

import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs the stand-in board server (stubs/server/BoardServer.java) as a child process on a free
 * port of 127.0.0.1, once per test run, with the seed data of stubs/server/data. It is stopped
 * when the test JVM exits.
 */
object StandInServer {

    val baseUrl: String by lazy { start() }

    private fun start(): String {
        // The tests run from the project root; going up covers a run from a sub-directory.
        val root = generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
            .firstOrNull { File(it, "stubs/server/BoardServer.java").isFile }
            ?: error("stubs/server/BoardServer.java not found above ${System.getProperty("user.dir")}")
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "-Djava.awt.headless=true", "stubs/server/BoardServer.java", "0", "stubs/server/data")
            .directory(root)
            .redirectErrorStream(true)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread {
            process.destroy()
            process.waitFor(5, TimeUnit.SECONDS)
        })
        val output = process.inputStream.bufferedReader()
        val seen = StringBuilder()
        while (true) {
            val line = output.readLine() ?: error("The stand-in server stopped before listening:\n$seen")
            if (line.startsWith("BoardServer listening on ")) {
                // The rest of its output (stack traces) is read and dropped so the pipe never fills.
                Thread { output.forEachLine { } }.apply { isDaemon = true }.start()
                return line.removePrefix("BoardServer listening on ").trim()
            }
            seen.appendLine(line)
        }
    }
}
