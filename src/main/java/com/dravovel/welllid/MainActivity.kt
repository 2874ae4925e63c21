/*
 * Monitors well lids over MQTT. It subscribes to the device telemetry topic and, for the lid
 * chosen in the spinner, shows accelerometer, gyroscope, water-distance and position readings.
 * While a warning is reported it turns labels red and loops a warning sound. Lid ids seen in
 * messages are added to the spinner, and the selected id decides whether a message updates the
 * display. The MQTT callback writes id, longitude and latitude, which the address and map buttons
 * read. Threshold buttons publish commands back to the device, and the address lookup runs on a
 * worker thread and returns through a Handler.
 */
package com.dravovel.welllid

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat

import info.mqtt.android.service.Ack
import info.mqtt.android.service.MqttAndroidClient

import kotlin.random.Random

import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Both lateinit fields are assigned during onCreate: soundPool directly and mqttClient inside
 * connect. onDestroy needs both, so it must not run before they are set.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var mqttClient: MqttAndroidClient
    private lateinit var soundPool: SoundPool
    /**
     * Backs the spinner. Index 0 is a placeholder prompt. messageArrived appends each new lid id
     * once, so the list only grows and holds no duplicates.
     */
    var wellLidId = mutableListOf<String>("请选择井盖ID")
    /**
     * Text of the current spinner selection. Telemetry is shown only when this equals the id of
     * the incoming message, so while the placeholder or another lid is selected the readings stay
     * zeroed.
     */
    var wellLidChooseId = ""
    /**
     * Last warning value that changed the alarm state. messageArrived compares its sign with the
     * new warning, so the sound starts or pauses only on a transition.
     */
    var warningTemp = 0
    var playTemp = 0
    /**
     * Id of the most recently received message, from any lid. The address and map buttons compare
     * it with the selection.
     */
    var id = ""
    /**
     * Position of the selected lid after conversion through CoordinateTransform. Values not above
     * 1.0 mean no fix and are kept at 0.0.
     */
    var longitude = 0.0
    var latitude = 0.0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        WindowCompat.setDecorFitsSystemWindows(window, false) // 允许在系统窗口外绘制
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) // 允许绘制系统栏背景
        window.navigationBarColor = android.graphics.Color.TRANSPARENT // 设置导航栏透明
        window.isNavigationBarContrastEnforced = false // 确保导航栏不影响显示
        val spinner = findViewById<Spinner>(R.id.spinnerId)

        // The adapter wraps wellLidId itself. messageArrived later installs a new adapter over the
        // same list instead of changing this one.
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, wellLidId)
        // 设置下拉样式
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // 将适配器设置到 Spinner
        spinner.setAdapter(arrayAdapter)
        val addressTextView = findViewById<TextView>(R.id.addressTextView)

        val attributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) // 设置媒体类型
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .build()
        soundPool = SoundPool.Builder()
            .setMaxStreams(3) // 最多
            .setAudioAttributes(attributes)
            .build()
        // Loads the alarm clip from assets with priority 1. connect uses the returned id for every
        // play call.
        val soundId = soundPool.load(assets.openFd("warning.mp3"), 1)

        val addressQueryButton=findViewById<Button>(R.id.addressQueryButton)
        val mapButton=findViewById<Button>(R.id.mapButton)

        val aThresholdButton=findViewById<Button>(R.id.aThresholdButton)
        val gThresholdButton=findViewById<Button>(R.id.gThresholdButton)
        val wThresholdButton=findViewById<Button>(R.id.wThresholdButton)
        val aThresholdEditTextNumber=findViewById<EditText>(R.id.aThresholdEditTextNumber)
        val gThresholdEditTextNumber=findViewById<EditText>(R.id.gThresholdEditTextNumber)
        val wThresholdEditTextNumber=findViewById<EditText>(R.id.wThresholdEditTextNumber)
        // connect builds the client, installs the message callback and starts an asynchronous
        // connection, so readings appear only after the broker delivers messages.
        connect(this, soundPool, soundId, addressTextView, context = this)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Stores the selected text, including the placeholder at position 0. From then on
                // only messages with this id drive the display.
                wellLidChooseId = parent.getItemAtPosition(position).toString()
                // 显示所选项目
                Toast.makeText(applicationContext, wellLidChooseId, Toast.LENGTH_SHORT).show()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        aThresholdButton.setOnClickListener{
            // Rejects empty or non-numeric input. For text like "abc", toIntOrNull gives null,
            // which becomes Int.MAX_VALUE and fails the < 20000 check. "1500" passes and sends
            // "AT=1500\n" to WellLid/cmd.
            if (aThresholdEditTextNumber.text.length>0&&(aThresholdEditTextNumber.text.toString().toIntOrNull() ?: Int.MAX_VALUE)<20000)
            {
                publish(this, "WellLid/cmd", "AT="+aThresholdEditTextNumber.text.toString().toInt()+"\n" )
            }
            else
            {
                Toast.makeText(this, "加速度阈值有误\n请重新输入!", Toast.LENGTH_SHORT).show()
            }

        }
        gThresholdButton.setOnClickListener{
            // Same rule as the acceleration threshold, with a GT= prefix. "19999" is sent as
            // "GT=19999\n", but "20000" shows the error toast.
            if (gThresholdEditTextNumber.text.length>0&&(gThresholdEditTextNumber.text.toString().toIntOrNull() ?: Int.MAX_VALUE)<20000)
            {
                publish(this, "WellLid/cmd", "GT="+gThresholdEditTextNumber.text.toString().toInt()+"\n" )
            }
            else
            {
                Toast.makeText(this, "重心阈值有误\n请重新输入!", Toast.LENGTH_SHORT).show()
            }

        }
        wThresholdButton.setOnClickListener{
            // The water-level limit is stricter. "450" sends "WT=450\n", while "500" or more shows
            // the error toast.
            if (wThresholdEditTextNumber.text.length>0&&(wThresholdEditTextNumber.text.toString().toIntOrNull() ?: Int.MAX_VALUE)<500)
            {
                publish(this, "WellLid/cmd", "WT="+wThresholdEditTextNumber.text.toString().toInt()+"\n" )
            }
            else
            {
                Toast.makeText(this, "水位阈值有误\n请重新输入!", Toast.LENGTH_SHORT).show()
            }

        }
        // Created on the main thread, so handleMessage runs there and may touch addressTextView.
        // what == 1 carries the looked-up address under the bundle key "address".
        val handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    1 -> {
                        val bundle = msg.getData()
                        addressTextView.setText(bundle.getString("address"))
                    }
                }
            }
        }
        addressQueryButton.setOnClickListener{
            // Acts only when the latest message came from the selected lid and its position passed
            // the >1.0 fix check. Otherwise the "searching for satellites" toast is shown.
            if (longitude>1.0&&latitude>1.0&&wellLidChooseId==id)
            {
                // Network I/O must not run on the main thread. The request therefore runs on a
                // plain Thread and reaches the UI only through the handler.
                object : Thread() {
                    override fun run() {

                        // The "geocoder" intent extra can replace the base address. The query
                        // passes latitude before longitude, and a null response becomes an empty
                        // string.
                        val result =
                            MyRequest().get((intent.getStringExtra("geocoder") ?: "https://h5gw.map.qq.com") + "/ws/geocoder/v1/?location=$latitude,$longitude&get_poi=1&key=YOUR_MAP_KEY&apptag=lbs_geocoder")
                                ?.toString() ?: ""
                        System.out.print(result)
                        // An empty response sends no message, so the address view keeps its
                        // previous text.
                        if (result.length > 0) {
                            var addressTemp = ""
                            try {
                                val jsonObject = JSONObject(result)
                                val resultString = jsonObject.getString("result")
                                val resultJsonObject = JSONObject(resultString)
                                // Only the first POI is used, with its address and title joined.
                                // If poi_count is 0 or the JSON fails to parse, addressTemp stays
                                // empty and the view is cleared.
                                if (resultJsonObject.getInt("poi_count") > 0) {
                                    val poiJsonArray = resultJsonObject.getJSONArray("pois")
                                    val poiJsonObject = JSONObject(poiJsonArray.get(0).toString())
                                    addressTemp = poiJsonObject.getString("address") + poiJsonObject.getString("title")
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            //向主线程发送消息
                            val message = Message()
                            // 在message中存储数据
                            val b = Bundle()
                            b.putString("address", addressTemp)
                            message.setData(b)
                            // what = 1 is the only case handleMessage reacts to.
                            message.what = 1
                            handler.sendMessage(message)

                        }
                        Looper.prepare()
                        // 让消息循环处理完已有的消息后结束，线程随之退出。
                        Looper.myLooper()?.quitSafely()
                        Looper.loop()
                    }
                }.start()
            }
            else
            {
                Toast.makeText(this, "正在搜星\n请稍后查询!", Toast.LENGTH_SHORT).show()
            }

        }
        mapButton.setOnClickListener {
            // Uses the same gate as the address query: it needs a fresh fix from the selected lid.
            if (longitude>1.0&&latitude>1.0&&wellLidChooseId==id)
            {
                // Builds a navigation URI for the map app that declares the coordinates as bd09ll,
                // matching the converted values. For example, latitude 30.5 and longitude 114.3
                // give location=30.5,114.3.
                val stringBuffer = StringBuffer("baidumap://map/navi").append("?coord_type=bd09ll&location=")
                    .append(latitude.toString()+","+longitude.toString())
                    .append("&src=com.dravovel.welllid")
                val intent = Intent()
                intent.data = Uri.parse(stringBuffer.toString())
                // The intent carries only data and names no target. If no app handles it,
                // ActivityNotFoundException is thrown and caught to show a toast.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, "未找到地图应用", Toast.LENGTH_SHORT).show()
                }
            }
            else
            {
                Toast.makeText(this, "正在搜星\n请稍后查询!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        // Disconnect is asynchronous, and its outcome is only logged. soundPool is released right
        // after.
        disconnect(this)
        soundPool.release()
        super.onDestroy()
    }

    /**
     * Subscribes with QoS 1 by default. Success or failure is only logged, and a synchronous
     * MqttException is printed rather than rethrown.
     */
    private fun subscribe(activity: MainActivity, topic: String, qos: Int = 1) {
        try {
            activity.mqttClient.subscribe(topic, qos, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Log.d(TAG, "Subscribed to $topic")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.d(TAG, "Failed to subscribe $topic")
                }
            })
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors subscribe: the asynchronous result is only logged, and an MqttException is printed.
     */
    private fun unsubscribe(activity: MainActivity, topic: String) {
        try {
            activity.mqttClient.unsubscribe(topic, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Log.d(TAG, "Unsubscribed to $topic")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.d(TAG, "Failed to unsubscribe $topic")
                }
            })
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    }

    /**
     * Encodes msg as UTF-8 and by default sends it at QoS 1, not retained. An asynchronous failure
     * shows a network toast; a synchronous MqttException is only printed.
     */
    private fun publish(
        activity: MainActivity,
        topic: String,
        msg: String,
        qos: Int = 1,
        retained: Boolean = false
    ) {
        try {
            val message = MqttMessage()
            message.payload = msg.toByteArray()
            message.qos = qos
            message.isRetained = retained
            activity.mqttClient.publish(topic, message, null, object : IMqttActionListener {
                @SuppressLint("ShowToast")
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Log.d(TAG, "$msg published to $topic")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.d(TAG, "Failed to publish $msg to $topic")
                    Toast.makeText(activity.applicationContext, "发送失败，请检查网络连接", Toast.LENGTH_SHORT).show()
                }
            })
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    }

    /**
     * Asynchronous disconnect whose result is only logged.
     */
    private fun disconnect(activity: MainActivity) {
        try {
            activity.mqttClient.disconnect(null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Log.d(TAG, "Disconnected")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.d(TAG, "Failed to disconnect")
                }
            })
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    }

    /**
     * Draws each of the length characters uniformly from 62 letters and digits. connect uses 16 of
     * them so that every new client gets a different random id.
     */
    private fun generateRandomString(length: Int): String {
        val allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        return (1..length)
            .map { Random.nextInt(allowedChars.length) }
            .map { allowedChars[it] }
            .joinToString("")
    }

    /**
     * Creates a new MqttAndroidClient, installs the callback that drives the whole display, and
     * connects. It is called from onCreate and again from connectionLost. Each call starts with
     * fresh local warning flags, freshly looked-up views and a new client id.
     */
    @SuppressLint("SetTextI18n", "MissingPermission")
    private fun connect(
        activity: MainActivity,
        soundPool: SoundPool,
        soundId: Int,
        addressTextView: TextView,
        context: Context
    ) {
        val spinner = findViewById<Spinner>(R.id.spinnerId)
        // Starts a looping stream and pauses it at once, so streamId is set before the first
        // message and the alarm stays silent until a warning arrives.
        var streamId = soundPool.play(soundId, 1f, 1f, 0, -1, 1f)
        soundPool.pause(streamId)
        val displayText = findViewById<TextView>(R.id.displayText)

        val warningLayout = activity.findViewById<LinearLayout>(R.id.warningLayout)
        // The warning banner starts hidden. Only a warning transition in messageArrived shows it.
        warningLayout.visibility = View.INVISIBLE
        val longitudeTextView = activity.findViewById<TextView>(R.id.longitudeTextView)
        val latitudeTextView =  activity.findViewById<TextView>(R.id.latitudeTextView)
        val aTextView = activity.findViewById<TextView>(R.id.aTextView)
        val gTextView = activity.findViewById<TextView>(R.id.gTextView)
        val wTextView = activity.findViewById<TextView>(R.id.wTextView)
        val axTextView = activity.findViewById<TextView>(R.id.axTextView)
        val ayTextView = activity.findViewById<TextView>(R.id.ayTextView)
        val azTextView = activity.findViewById<TextView>(R.id.azTextView)
        val gxTextView = activity.findViewById<TextView>(R.id.gxTextView)
        val gyTextView = activity.findViewById<TextView>(R.id.gyTextView)
        val gzTextView = activity.findViewById<TextView>(R.id.gzTextView)
        val wxTextView = activity.findViewById<TextView>(R.id.wxTextView)
        // Per-connection copies of the warning flags. messageArrived overwrites them from each
        // message of the selected lid.
        var warning = 0
        var warningG = 0
        var warningA=0
        var warningW=0
        val clientId = "kotlin-client-${generateRandomString(16)}"
        Log.d(TAG, clientId)
        // The "broker" intent extra can replace the default broker. AUTO_ACK lets the library
        // acknowledge received messages itself.
        mqttClient =
            MqttAndroidClient(context, activity.intent.getStringExtra("broker") ?: "tcp://203.0.113.10:1883", clientId, Ack.AUTO_ACK)

        mqttClient.setCallback(object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {
                Log.d(TAG, "Connection lost $cause")
                // Closes the dead client and calls connect again. That builds a new client with a
                // fresh random id, reassigns mqttClient and reuses the same sound stream setup.
                mqttClient.close()
                connect(
                    activity,
                    soundPool,
                    soundId,
                    addressTextView,
                    context = activity.applicationContext,
                )
            }

            @SuppressLint("SetTextI18n", "ResourceAsColor")
            override fun messageArrived(topic: String?, message: MqttMessage?) {
                displayText.text = message.toString()
                // Expects a JSON object with id and well_lid. well_lid holds Accelerometer and
                // Gyroscope three-element arrays, WaterDistance, warning, warningG, warningA,
                // warningW, longitude and latitude.
                val jsonObject = JSONObject(message.toString())
                id = jsonObject.getString("id")
                // getString returns the nested value as text whether it arrives as an object or as
                // an encoded string, and it is parsed again on the next line.
                val wellLidstring = jsonObject.getString("well_lid")
                val wellLidjsonObject = JSONObject(wellLidstring)
                // A new id is appended and the adapter rebuilt. Reselecting by the index of
                // wellLidChooseId keeps the user's choice after the list grows.
                if (!wellLidId.contains(id)) {
                    wellLidId.add(id)
                    Log.d(TAG, wellLidId.last())
                    val arrayAdapter = ArrayAdapter(applicationContext, android.R.layout.simple_spinner_item, wellLidId)
                    // 设置下拉样式
                    arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // 将适配器设置到 Spinner
                    spinner.setAdapter(arrayAdapter)
                    spinner.setSelection(wellLidId.indexOf(wellLidChooseId))
                }
                // Messages from other lids fall to the else branch, which zeroes the display and
                // pauses the alarm.
                if (wellLidChooseId==id)
                {
                    val accelerometerString = wellLidjsonObject.getString("Accelerometer")
                    val accelerometerJsonArray = JSONArray(accelerometerString)
                    val gyroscopeString = wellLidjsonObject.getString("Gyroscope")
                    val gyroscopeJsonArray = JSONArray(gyroscopeString)

                    axTextView.text = accelerometerJsonArray.get(0).toString()
                    ayTextView.text = accelerometerJsonArray.get(1).toString()
                    azTextView.text = accelerometerJsonArray.get(2).toString()
                    gxTextView.text = gyroscopeJsonArray.get(0).toString()
                    gyTextView.text = gyroscopeJsonArray.get(1).toString()
                    gzTextView.text = gyroscopeJsonArray.get(2).toString()
                    wxTextView.text = wellLidjsonObject.getInt("WaterDistance").toString()
                    warning = wellLidjsonObject.getInt("warning")
                    warningG = wellLidjsonObject.getInt("warningG")
                    warningA = wellLidjsonObject.getInt("warningA")
                    warningW = wellLidjsonObject.getInt("warningW")
                    longitude=0.0
                    latitude=0.0
                    longitude = wellLidjsonObject.getDouble("longitude")
                    latitude = wellLidjsonObject.getDouble("latitude")
                    // Values at or below 1.0 are treated as no fix. A valid pair goes through
                    // ddmmtoddd and then wgs84ToBd09. Index 0 of the result becomes longitude and
                    // index 1 becomes latitude.
                    if (longitude > 1.0 && latitude > 1.0)
                    {
                        val coordinateTransform = CoordinateTransform()
                        val wgs84 = coordinateTransform.ddmmtoddd(longitude,latitude)
                        //将84转换成百度
                        val bd09 =coordinateTransform.wgs84ToBd09(wgs84[0],wgs84[1])
                        Log.d(TAG, "转百度坐标系："+bd09)
                        longitude=bd09[0]
                        latitude=bd09[1]
                    }
                    else
                    {
                        longitude=0.0
                        latitude=0.0
                    }
                    // Shows six decimals. With no fix the labels read 0.000000.
                    longitudeTextView.text = String.format("经度:%.6f", longitude)
                    latitudeTextView.text = String.format("纬度:%.6f", latitude)
                    // Only the sign matters. With warningTemp 0, a warning of 2 starts the alarm.
                    // A following warning of 3 changes nothing, so the sound is not restarted. A
                    // warning of 0 then pauses it.
                    if ((warning > 0) != (warningTemp > 0)) {
                        warningTemp = warning
                        if (warning > 0) {
                            warningLayout.visibility = View.VISIBLE
                            println("play")
                            // Loop -1 repeats the clip until paused. The new stream id replaces
                            // the old one, so later pause calls stop this stream.
                            streamId = soundPool.play(soundId, 1f, 1f, 0, -1, 1f)
                        } else {
                            warningLayout.visibility = View.INVISIBLE
                            println("pause")
                            soundPool.pause(streamId)
                        }
                    }
                    // Each sub-flag colours its own label, independently of the overall warning.
                    if (warningA>0)
                    {
                        aTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
                    }
                    else
                    {
                        aTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
                    }
                    if (warningG>0)
                    {
                        gTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
                    }
                    else
                    {
                        gTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
                    }
                    if (warningW>0)
                    {
                        wTextView.setTextColor(ContextCompat.getColor(context, R.color.red))
                    }
                    else
                    {
                        wTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
                    }
                }
                else
                {
                    // Clears everything tied to the selected lid, including the address. Resetting
                    // warningTemp to 0 lets the next warning from the selected lid start the sound
                    // again.
                    longitudeTextView.text = String.format("经度:%.6f", 0.0)
                    latitudeTextView.text = String.format("纬度:%.6f", 0.0)
                    addressTextView.text=""
                    axTextView.text="0"
                    ayTextView.text = "0"
                    azTextView.text = "0"
                    gxTextView.text = "0"
                    gyTextView.text = "0"
                    gzTextView.text = "0"
                    wxTextView.text = "0"
                    soundPool.pause(streamId)
                    aTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
                    gTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
                    wTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
                    warning = 0
                    warningTemp = 0
                    warningLayout.visibility = View.INVISIBLE
                }
            }

            @SuppressLint("SetTextI18n", "ResourceAsColor")
            override fun deliveryComplete(token: IMqttDeliveryToken?) {
            }
        })

        // Only credentials are set; all other connect options keep their defaults.
        val options = MqttConnectOptions().apply {
            userName = "emqx"
            password = "YOUR_MQTT_PASSWORD".toCharArray()
        }

        try {
            mqttClient.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    Log.d(TAG, "Connection success")
                    // Subscribes to the telemetry topic only after a successful connect, at the
                    // default QoS 1.
                    subscribe(activity, "WellLid/iot")
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    // A failed connect is only logged.
                    Log.d(TAG, "Connection failure")
                }
            })
        } catch (e: MqttException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Log tag shared by all MQTT logging in this activity.
         */
        const val TAG = "AndroidMqttClient"
    }
}
