/*
 * Runs the monitor against whatever broker and geocoder the system properties name, with no
 * assertions: its only result is the picture written after the run, for a person to look at.
 */
package com.dravovel.welllid

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: runs MainActivity on this machine under Robolectric for -Dseconds while reports arrive, then draws
 * its window into target/screen.png. Run by name only (see README.md):
 * mvn -B test -Dtest=Launch -Dbroker=tcp://127.0.0.1:1883 -Dgeocoder=http://127.0.0.1:8090 -Dseconds=60
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launch {
    @Test
    fun run() {
        // A missing property gives null here, so that extra is null too.
        val intent = Intent().putExtra("broker", System.getProperty("broker"))
            .putExtra("geocoder", System.getProperty("geocoder"))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 1000 * System.getProperty("seconds", "30").toLong()
        while (System.currentTimeMillis() < end) {
            // Idling runs the work that the MQTT callbacks posted to the main looper; the sleep
            // gives the network threads time to deliver more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val window = activity.window.decorView
        // The qualifiers give 360 by 640 dp at xhdpi, twice mdpi, so the bitmap is 720 by 1280
        // pixels.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val screen = File("target/screen.png").absoluteFile
        screen.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $screen")
    }
}
