/*
 * Keeps one process-wide MQTT client and connects it to React Native JavaScript. init reads host,
 * port, credentials and clientId from a JS options map, builds the connect options, replaces any
 * earlier client and then calls connect. The other methods act only while a client exists.
 * Connection outcomes, lost links, deliveries and incoming messages all reach JS through sendEvent
 * as one "MQTT_EVENT" carrying an "event" name and an optional "data" map. init must run first,
 * because connect reads the context it stores.
 */
package com.calveren.ymPerson.mqtt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttManager {
    /**
     * Lazily created singleton shared by every caller; see getInstance.
     */
    private static MqttManager instance;
    private MqttConnectOptions conOpt;
    /**
     * Current client, replaced on each init and set to null by disConnect. While it is null,
     * connect, subscribe and publish do nothing until init runs again.
     */
    MqttAsyncClient client;
    private ReactContext context;
    MemoryPersistence memPer;
    /**
     * Name of the single device event JS listens to; the specific outcome travels in the "event"
     * field.
     */
    public final String MQTT_EVENT = "MQTT_EVENT";
    private  MqttManager(){

    };

    /**
     * synchronized so two concurrent first calls cannot each build their own instance.
     */
    public static synchronized MqttManager getInstance(){
        if (instance == null){
            instance = new MqttManager();
        }
        return instance;
    }

    public void init(ReactContext context, ReadableMap options){
        this.context = context;
        String host = options.getString("host");
        int port = options.getInt("port");
        String uri = "tcp://" + host + ":" + port;
        Log.d("ReactNativeJS", "uri : " + uri);
        conOpt = new MqttConnectOptions();
        conOpt.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);

        // whether build a Durable connection , if true destroy the old subscribe
        // information
        conOpt.setCleanSession(true);

        // set Connected timeout :second
        conOpt.setConnectionTimeout(10);

        // set connect keep alive：second
        conOpt.setKeepAliveInterval(20);
        // Credentials are optional; a missing key leaves that option unset.
        if(options.hasKey("userName")){
            conOpt.setUserName(options.getString("userName"));
        }
        if(options.hasKey("password")){
            conOpt.setPassword(options.getString("password").toCharArray());
        }


        // Data persistence
        memPer = new MemoryPersistence();
        try {
            // Tears down any previous client before replacing it, so repeated init calls don't
            // keep an old connection; disconnect is only attempted while connected.
            if(client != null){
                if(client.isConnected())
                client.disconnect();
                client.close();
            }
            // If construction throws, the exception is only logged and connect still runs below.
            client = new MqttAsyncClient(uri, options.getString("clientId"), memPer);
            client.setCallback(mqttCallback);
        } catch (MqttException e) {
            Log.e("ReactNativeJS",e.toString());
        }

        // Connects right away, so a single create call from JS both configures and connects.
        connect();


    }

    public void connect() {
        // With no usable network nothing happens and no event is sent.
        if(isNetConnected()){
            if(client != null ){
                // An already connected client is left alone and no event is sent.
                if(!client.isConnected())
                try {
                    // The outcome arrives later on this listener; a synchronous MqttException also
                    // sends "connectFail", so JS sees a failure either way.
                    client.connect(conOpt, context, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            sendEvent("connected",null);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            sendEvent("connectFail",null);
                        }
                    });
                } catch (MqttException e) {
                    Log.e("ReactNativeJS",e.toString());
                    sendEvent("connectFail",null);
                }
            }
        }
    }

    public void disConnect(){
        if(client != null){
            try {
                // The result event comes later from the listener, but client is cleared at once,
                // so isConnected returns false from here on and reconnecting needs a new init.
                client.disconnect(context, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        sendEvent("disconnect",null);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        sendEvent("disconnectFail",null);
                    }
                });
                client = null;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isConnected(){
        if (client != null)
            return client.isConnected();
        return false;
    }

    /**
     * Subscribes asynchronously; both callbacks are empty, so JS gets no event about the
     * subscription itself, only later "onMessage" events for matching topics.
     */
    public void addSubscribe(String topic, int qos){
        if(client != null) {
            try {
                IMqttToken subToken = client.subscribe(topic, qos);
                subToken.setActionCallback(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {

                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Payload is the string's bytes in the default charset, sent with retain set to false;
     * completion is reported by deliveryComplete as "publishSuc".
     */
    public void publish(String topic,String msg,int qos){
        if(client != null) {
            try {
                client.publish(topic, msg.getBytes(), qos, false);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the event name and optional data in one map and emits it on MQTT_EVENT; needs the
     * context stored by init.
     */
    private void sendEvent(String event,WritableMap data){
        WritableMap params = Arguments.createMap();
        params.putString("event", event);
        if(data != null)
        params.putMap("data", data);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(MQTT_EVENT, params);
    }


    /**
     * Client-level callbacks registered in init, mapped to the events "connectLost", "onMessage"
     * and "publishSuc".
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            sendEvent("connectLost",null);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            WritableMap data = Arguments.createMap();
            data.putString("topic", topic);
            // Payload is decoded with the default charset; qos and the retained flag are passed
            // along.
            data.putString("data", new String(message.getPayload()));
            data.putInt("qos", message.getQos());
            data.putBoolean("retain", message.isRetained());
            sendEvent("onMessage",data);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            sendEvent("publishSuc",null);
        }
    };



    /**
     * True only when an active network exists and reports itself available; with no active network
     * at all the result is false.
     */
    private boolean isNetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean netState = true;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if(info == null || !info.isAvailable()){
            netState = false;
        }
        return netState;
    }

}
