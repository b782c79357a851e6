/*
 * Exposes the MQTT singleton to JavaScript as the native module "Mqtt". Each method forwards to
 * MqttManager.getInstance(). create must be called first, since it supplies the context and
 * options that connect, subscribe and publish rely on.
 */
package com.calveren.ymPerson.mqtt;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class MqttModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext context;
    public MqttModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        // JS finds these methods under this name among the native modules.
        return "Mqtt";
    }

    @ReactMethod
    public void create(ReadableMap options){
       MqttManager.getInstance().init(context,options);
    }

    @ReactMethod
    public void connect(){
        MqttManager.getInstance().connect();
    }

    @ReactMethod
    public void disConnect(){
        MqttManager.getInstance().disConnect();
    }

    @ReactMethod
    public void subscribe(String topic,int qos){
       MqttManager.getInstance().addSubscribe(topic,qos);
    }

    @ReactMethod
    public void publish(String topic,String msg,int qos){
        MqttManager.getInstance().publish(topic,msg,qos);
    }

}
