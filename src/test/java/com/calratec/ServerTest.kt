package com.calratec

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.calratec.api.RetrofitWebServiceUtils
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubserver.WebServer
import java.io.File
import java.nio.file.Files

/**
 * Runs each test against the server stand-in, started in-process on a free port with a copy of
 * its data file.
 */
abstract class ServerTest {
    lateinit var server: WebServer
    lateinit var dataDir: File

    @Before
    fun startServer() {
        dataDir = Files.createTempDirectory("server").toFile()
        val dataFile = File(dataDir, "data.json")
        File("stubs/data.json").copyTo(dataFile)
        server = WebServer.start(0, dataFile)
        RetrofitWebServiceUtils.baseUrl = "http://127.0.0.1:${server.port}/"
    }

    @After
    fun stopServer() {
        server.stop()
        dataDir.deleteRecursively()
    }

    /** Runs the main looper until the condition holds, as replies arrive from the server. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The text of the snackbar on screen, or null when none shows. */
    fun snackbarText(activity: Activity): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    }
}
