/*
 * Drives the MQTT module against a local broker: connect, subscribe, publish to the same topic and
 * disconnect, then a failed connect to a closed port and a reconnect. Every module event arrives
 * as MQTT_EVENT with an event field, and the helper filters the running list by kind. Each
 * expected count is therefore cumulative over the whole test.
 */
package com.calveren.ymPerson.mqtt;

import static org.junit.Assert.assertEquals;

import com.calveren.ymPerson.JsSide;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Against Debian's mosquitto on 127.0.0.1, port MQTT_PORT (started by .ci/run). */
@RunWith(RobolectricTestRunner.class)
public class MqttModuleTest {
    /**
     * The broker port comes from MQTT_PORT in the environment, else the standard 1883.
     */
    private static final int PORT = Integer.parseInt(System.getenv().getOrDefault("MQTT_PORT", "1883"));

    /** Waits for count MQTT_EVENTs, then gives those of this kind. */
    private static List<ReadableMap> events(JsSide js, int count, String event) {
        // count is the total number of MQTT_EVENTs of any kind to wait for, and filtering by kind
        // happens afterwards.
        List<ReadableMap> found = new ArrayList<>();
        for (Object e : js.events("MQTT_EVENT", count)) {
            if (event.equals(((ReadableMap) e).getString("event"))) found.add((ReadableMap) e);
        }
        return found;
    }

    @Test
    public void connectsSubscribesPublishesOnceThenDisconnects() throws Exception {
        JsSide js = new JsSide();
        MqttModule mqtt = js.module("Mqtt");
        mqtt.create(JavaOnlyMap.of("host", "127.0.0.1", "port", PORT, "clientId", "ymPerson-test"));
        assertEquals(1, events(js, 1, "connected").size());

        mqtt.subscribe("ymPerson/test", 1);
        // The pause gives the broker time to register the subscription, so the publish below is
        // not sent before anyone is subscribed.
        Thread.sleep(300);
        mqtt.publish("ymPerson/test", "hello", 1);
        // Waits for the message, then lingers 500 ms and reads again, so a duplicate QoS 1
        // delivery would show up as a second onMessage.
        events(js, 3, "onMessage");
        Thread.sleep(500);
        List<ReadableMap> messages = events(js, 3, "onMessage");
        assertEquals(1, messages.size());
        ReadableMap data = messages.get(0).getMap("data");
        assertEquals("ymPerson/test", data.getString("topic"));
        assertEquals("hello", data.getString("data"));
        assertEquals(1, data.getInt("qos"));

        mqtt.disConnect();
        assertEquals(1, events(js, 4, "disconnect").size());

        // Nothing listens on port 1, so this create ends in connectFail, the fifth event.
        mqtt.create(JavaOnlyMap.of("host", "127.0.0.1", "port", 1, "clientId", "ymPerson-nobroker"));
        assertEquals(1, events(js, 5, "connectFail").size());
        mqtt.create(JavaOnlyMap.of("host", "127.0.0.1", "port", PORT, "clientId", "ymPerson-test"));
        // A new create after the failure connects again, so connected now appears twice in the
        // full event list.
        assertEquals(2, events(js, 6, "connected").size());
    }
}
