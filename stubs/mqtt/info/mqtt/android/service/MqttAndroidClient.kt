// Stand-in for the Android MQTT client wrapper of this package, which no registry here serves: the members
// that MainActivity calls, handed on to Paho's MqttAsyncClient with in-memory persistence. Every callback and
// listener runs on the main thread, as MainActivity expects: it touches views and shows toasts from them.
package info.mqtt.android.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * Only AUTO_ACK exists here; the library's Ack also has MANUAL_ACK.
 */
enum class Ack { AUTO_ACK }

/**
 * context and ack are ignored and no service is bound, whereas the library's client runs the
 * connection in its MqttService, bound through context.
 */
class MqttAndroidClient(context: Context, serverURI: String, clientId: String, ack: Ack) {
    private val client = MqttAsyncClient(serverURI, clientId, MemoryPersistence())
    private val main = Handler(Looper.getMainLooper())

    fun setCallback(callback: MqttCallback) = client.setCallback(object : MqttCallback {
        override fun connectionLost(cause: Throwable?) {
            main.post { callback.connectionLost(cause) }
        }

        override fun messageArrived(topic: String?, message: MqttMessage?) {
            main.post { callback.messageArrived(topic, message) }
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
            main.post { callback.deliveryComplete(token) }
        }
    })

    private fun onMain(listener: IMqttActionListener?) = object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
            main.post { listener?.onSuccess(asyncActionToken) }
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            main.post { listener?.onFailure(asyncActionToken, exception) }
        }
    }

    fun connect(options: MqttConnectOptions, userContext: Any?, listener: IMqttActionListener?): IMqttToken =
        client.connect(options, userContext, onMain(listener))

    fun subscribe(topic: String, qos: Int, userContext: Any?, listener: IMqttActionListener?): IMqttToken =
        client.subscribe(topic, qos, userContext, onMain(listener))

    fun unsubscribe(topic: String, userContext: Any?, listener: IMqttActionListener?): IMqttToken =
        client.unsubscribe(topic, userContext, onMain(listener))

    fun publish(topic: String, message: MqttMessage, userContext: Any?, listener: IMqttActionListener?): IMqttDeliveryToken =
        client.publish(topic, message, userContext, onMain(listener))

    fun disconnect(userContext: Any?, listener: IMqttActionListener?): IMqttToken =
        client.disconnect(userContext, onMain(listener))

    fun close() = client.close()
}
