/*
 * Drives MainActivity under Robolectric against the mosquitto broker and the geocoder that Servers
 * starts, while a Paho client, device, acts as a lid: it publishes reports on WellLid/iot and
 * hears threshold commands on WellLid/cmd. The activity's MQTT callbacks are posted to the main
 * looper, so until() polls a condition while idling that looper, and the tests wait on log lines,
 * view text and toasts instead of fixed delays. Every test starts with launch(), which returns
 * once the activity has subscribed; report() and choose() build on it, and choose() leaves A1
 * picked in the spinner.
 */
package com.dravovel.welllid

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Connects when JUnit builds the test instance, one per test, and touching Servers first
     * starts the broker it connects to; close() ends this client.
     */
    private val device = MqttClient(Servers.broker, MqttClient.generateClientId(), MemoryPersistence()).apply { connect() }
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * Collects throwables from any thread once looksUpTheAddressOfTheChosenLid installs its
     * handler, hence a synchronized list.
     */
    private val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
    /**
     * Saved at construction so that close() can put it back and a replaced handler does not
     * outlive its test.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun close() {
        Thread.setDefaultUncaughtExceptionHandler(handler)
        device.disconnect()
        device.close()
    }

    private fun launch() {
        val intent = Intent().putExtra("broker", Servers.broker).putExtra("geocoder", Servers.geocoder)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        activity = controller.get()
        // The activity logs this line on each subscription, so a count of one means it is
        // connected and listening.
        until { subscriptions() == 1 }
    }

    /**
     * The activity logs its client id; first throws if no such line has been logged.
     */
    private fun clientId() = ShadowLog.getLogsForTag(MainActivity.TAG).first { it.msg.startsWith("kotlin-client-") }.msg

    private fun subscriptions() = ShadowLog.getLogsForTag(MainActivity.TAG).count { it.msg == "Subscribed to WellLid/iot" }

    /**
     * The condition is checked before each idle, so one already true returns at once; after 10 s
     * of polling the test fails with timed out.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    private fun spinnerItems() = activity.findViewById<Spinner>(R.id.spinnerId).adapter.let { adapter ->
        (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    /** Waits until the address lookup's thread has ended, and fails if a thread of the app has crashed. */
    private fun lookupEnds() {
        // The lookup runs on threads whose classes are nested in MainActivity, recognised by the
        // MainActivity$ prefix of their class names.
        until { Thread.getAllStackTraces().keys.none { it.javaClass.name.startsWith("com.dravovel.welllid.MainActivity$") } }
        // Comparing with an empty list puts any crash into the failure message.
        assertEquals(listOf<Throwable>(), crashes)
    }

    /** What the app prints while [block] runs. */
    private fun printed(block: () -> Unit): String {
        val out = System.out
        val printed = ByteArrayOutputStream()
        // Autoflush, so everything printed reaches the buffer before it is read; the finally puts
        // System.out back even when block fails.
        System.setOut(PrintStream(printed, true))
        try {
            block()
        } finally {
            System.setOut(out)
        }
        return printed.toString()
    }

    /** Publishes a report as a lid does, and waits until the app has shown it. */
    private fun report(json: String = REPORT) {
        // Clearing first lets a report identical to the last one count as shown; otherwise until
        // would pass at once on the old text.
        activity.findViewById<TextView>(R.id.displayText).text = ""
        // QoS 1 and not retained, so later subscribers never receive it.
        device.publish("WellLid/iot", json.toByteArray(), 1, false)
        until { text(R.id.displayText) == json }
    }

    /** The lid's first report puts it in the spinner, where it is picked. */
    private fun choose() {
        report()
        // The activity toasts the chosen id, which is what the wait below looks for.
        activity.findViewById<Spinner>(R.id.spinnerId).setSelection(spinnerItems().indexOf("A1"))
        until { ShadowToast.getTextOfLatestToast() == "A1" }
    }

    @Test
    fun opensTheMonitorConnectedAsEmqx() {
        launch()
        assertEquals(listOf("请选择井盖ID"), spinnerItems())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.warningLayout).visibility)
        // mosquitto logs the username of each connection, so this shows the activity connected as
        // emqx.
        assertTrue(Servers.brokerLog.readText().contains("u'emqx'"))

        controller.destroy()
        // Destroying the activity must disconnect its client, which the broker logs under that id.
        until { Servers.brokerLog.readText().contains("Client ${clientId()} disconnected.") }
    }

    @Test
    fun showsReportsAndAddsEachNewIdOnce() {
        launch()
        report()
        // Same id with a new value: the spinner must still hold A1 only once.
        report(REPORT.replace("\"WaterDistance\":35", "\"WaterDistance\":36"))
        assertEquals(listOf("请选择井盖ID", "A1"), spinnerItems())
    }

    @Test
    fun watchesTheChosenLid() {
        launch()
        choose()
        report()
        assertEquals(listOf("0.1", "0.2", "9.8", "1", "2", "3", "35"), VALUES.map(::text))
        // 11623.4567 and 3954.1234 become 116.390945 and 39.902057 decimal degrees, and the BD-09
        // conversion moves them to these six-decimal values.
        assertEquals("经度:116.403563", text(R.id.longitudeTextView))
        assertEquals("纬度:39.909802", text(R.id.latitudeTextView))

        report(NO_POSITION)
        // A lid without a fix reports zero, which must show as zeros.
        assertEquals("经度:0.000000", text(R.id.longitudeTextView))
        assertEquals("纬度:0.000000", text(R.id.latitudeTextView))

        report()
        report(REPORT.replace("A1", "B2"))
        // A report from another lid while A1 is chosen must clear every value and the position.
        assertEquals(List(VALUES.size) { "0" }, VALUES.map(::text))
        assertEquals("经度:0.000000", text(R.id.longitudeTextView))

        // B2 joining the spinner keeps A1 chosen.
        report()
        assertEquals("35", text(R.id.wxTextView))
    }

    @Test
    fun warnsWhileTheChosenLidWarns() {
        launch()
        choose()
        val warnsA = REPORT.replace("\"warningA\":0", "\"warningA\":1")
        val printed = printed {
            report(warnsA)
            // Both reports warn, the second with another warning value; the alarm must start only
            // once while the warning lasts.
            report(warnsA.replace("\"warning\":1", "\"warning\":2"))
        }
        assertEquals("one alarm plays", 1, printed.lines().count { it == "play" })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.warningLayout).visibility)
        assertEquals(activity.getColor(R.color.red), activity.findViewById<TextView>(R.id.aTextView).currentTextColor)
        // Only the flagged accelerometer reading turns red; the gyroscope's stays black.
        assertEquals(activity.getColor(R.color.black), activity.findViewById<TextView>(R.id.gTextView).currentTextColor)

        report(REPORT.replace("\"warning\":1", "\"warning\":0"))
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.warningLayout).visibility)
        assertEquals(activity.getColor(R.color.black), activity.findViewById<TextView>(R.id.aTextView).currentTextColor)
    }

    @Test
    fun publishesThresholdsInRangeOnly() {
        val commands = java.util.Collections.synchronizedList(mutableListOf<String>())
        // Subscribed before launch so that no command can be missed.
        device.subscribe("WellLid/cmd", 1) { _, message -> commands.add(String(message.payload)) }
        launch()
        for ((field, button, rule) in listOf(
            Triple(R.id.aThresholdEditTextNumber, R.id.aThresholdButton, "20000" to "加速度阈值有误\n请重新输入!"),
            Triple(R.id.gThresholdEditTextNumber, R.id.gThresholdButton, "20000" to "重心阈值有误\n请重新输入!"),
            Triple(R.id.wThresholdEditTextNumber, R.id.wThresholdButton, "500" to "水位阈值有误\n请重新输入!"),
        )) {
            val (limit, error) = rule
            // Each field must reject an empty value, its limit itself, and an 11-digit number,
            // which is larger than any Int.
            for (value in listOf("", limit, "12345678901")) {
                activity.findViewById<EditText>(field).setText(value)
                // Reset so that an earlier toast with the same text cannot satisfy the check.
                ShadowToast.reset()
                click(button)
                assertEquals(error, ShadowToast.getTextOfLatestToast())
            }
        }
        activity.findViewById<EditText>(R.id.aThresholdEditTextNumber).setText("19999")
        click(R.id.aThresholdButton)
        activity.findViewById<EditText>(R.id.gThresholdEditTextNumber).setText("0")
        click(R.id.gThresholdButton)
        activity.findViewById<EditText>(R.id.wThresholdEditTextNumber).setText("499")
        click(R.id.wThresholdButton)
        // Commands arrive on Paho's thread; waiting for three and then comparing the whole list
        // also checks that none are extra and that they follow the click order.
        until { commands.size >= 3 }
        assertEquals(listOf("AT=19999\n", "GT=0\n", "WT=499\n"), commands)
    }

    @Test
    fun looksUpTheAddressOfTheChosenLid() {
        // Installed before launch so that a crash on the lookup's thread lands in crashes, which
        // lookupEnds checks.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        launch()
        choose()
        report()
        click(R.id.addressQueryButton)
        // The reported point lies about 579 m from 天安门 and 727 m from 中山公园, both within
        // ReverseGeocoder's 1000 m; the nearest comes first, and the text is its address followed
        // by its title.
        until { text(R.id.addressTextView) == "北京市东城区东长安街天安门" }
        lookupEnds()

        // A reply without a result, and no reply at all.
        val error = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Status 311 and no result: the address must clear.
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("{\"status\":311}".toByteArray()) } }
            start()
        }
        // The lookup reads the geocoder's address from the intent, so this extra sends the next
        // click to the server above.
        activity.intent.putExtra("geocoder", "http://127.0.0.1:${error.address.port}")
        click(R.id.addressQueryButton)
        until { text(R.id.addressTextView) == "" }
        lookupEnds()
        error.stop(0)
        // With the server stopped there is no reply at all; the lookup's thread must still end
        // without a crash.
        click(R.id.addressQueryButton)
        lookupEnds()
        activity.intent.putExtra("geocoder", Servers.geocoder)

        // 100°E, 30°N is far from every point in ReverseGeocoder's table, so poi_count is 0 and
        // the address clears.
        report(REPORT.replace("11623.4567", "10000.0000").replace("3954.1234", "3000.0000"))
        click(R.id.addressQueryButton)
        until { text(R.id.addressTextView) == "" }

        report(NO_POSITION)
        ShadowToast.reset()
        click(R.id.addressQueryButton)
        // Without a fix the lookup is refused with this toast.
        assertEquals(SEARCHING, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun navigatesToTheChosenLidWithTheMapApp() {
        launch()
        choose()
        report()
        click(R.id.mapButton)
        val data = shadowOf(activity).nextStartedActivity.data.toString()
        // BD-09 coordinates with latitude first; the 5e-7 tolerance allows for rounding to six
        // decimals.
        val location = Regex("baidumap://map/navi\\?coord_type=bd09ll&location=(.+),(.+)&src=com\\.dravovel\\.welllid")
            .matchEntire(data)!!.groupValues
        assertEquals(39.909802, location[1].toDouble(), 5e-7)
        assertEquals(116.403563, location[2].toDouble(), 5e-7)

        // Makes Robolectric start only intents that resolve to a known activity, so the navigation
        // finds no map app.
        shadowOf(activity.application).checkActivities(true)
        click(R.id.mapButton)
        assertEquals("未找到地图应用", ShadowToast.getTextOfLatestToast())

        report(NO_POSITION)
        click(R.id.mapButton)
        // Without a fix nothing is started.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(SEARCHING, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reconnectsWhenTheBrokerDropsTheConnection() {
        launch()
        // The broker drops a client when another connects with its id.
        MqttClient(Servers.broker, clientId(), MemoryPersistence()).apply { connect() }
        // A second subscription line means the activity reconnected and subscribed again; the
        // report then shows that delivery resumed.
        until { subscriptions() == 2 }
        report()
    }

    companion object {
        /**
         * The position is NMEA ddmm.mmmm, as ddmmtoddd takes it.
         */
        const val REPORT = "{\"id\":\"A1\",\"well_lid\":{\"Accelerometer\":[0.1,0.2,9.8],\"Gyroscope\":[1,2,3]," +
            "\"WaterDistance\":35,\"warning\":1,\"warningA\":0,\"warningG\":0,\"warningW\":0," +
            "\"longitude\":11623.4567,\"latitude\":3954.1234}}"
        val NO_POSITION = REPORT.replace("11623.4567", "0").replace("3954.1234", "0")
        const val SEARCHING = "正在搜星\n请稍后查询!"
        val VALUES = listOf(R.id.axTextView, R.id.ayTextView, R.id.azTextView, R.id.gxTextView, R.id.gyTextView,
            R.id.gzTextView, R.id.wxTextView)
    }
}
