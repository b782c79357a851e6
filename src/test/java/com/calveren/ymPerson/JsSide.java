/*
 * Test helper built on Robolectric. It gives a ReactApplicationContext a mocked CatalystInstance
 * whose device event emitter is a Mockito mock, and builds YmPersonPackage's modules and view
 * managers through the application's own host. Tests then fetch them by name and wait on the
 * emitter for named events.
 */
package com.calveren.ymPerson;

import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ViewManager;

import org.mockito.ArgumentCaptor;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays React Native's JS side: a context whose JS event emitter is recorded, and the app's
 * modules and view managers as React Native gets them from MainApplication's package list.
 */
public class JsSide {
    public final ReactApplicationContext context =
            new ReactApplicationContext(RuntimeEnvironment.getApplication());
    public final RCTDeviceEventEmitter emitter = mock(RCTDeviceEventEmitter.class);
    private final List<NativeModule> modules = new ArrayList<>();
    private final List<ViewManager> managers = new ArrayList<>();

    public JsSide() throws Exception {
        CatalystInstance ci = mock(CatalystInstance.class);
        ReactQueueConfiguration queues = mock(ReactQueueConfiguration.class);
        // Each queue thread is a bare mock, so anything posted to it does nothing. Events are seen
        // only through the emitter.
        when(queues.getUIQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(queues.getNativeModulesQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(queues.getJSQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(ci.getReactQueueConfiguration()).thenReturn(queues);
        // Every getJSModule call for the emitter returns this one mock, so all emits are recorded
        // on it.
        when(ci.getJSModule(RCTDeviceEventEmitter.class)).thenReturn(emitter);
        context.initializeWithInstance(ci);
        // The test must run with a ReactApplication, such as MainApplication, as its application,
        // or this cast throws ClassCastException.
        ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        // getPackages is protected, so it is looked up on the host's own class and opened by
        // reflection. getDeclaredMethod finds it only because that class declares it, as
        // MainApplication's anonymous host does.
        Method getPackages = app.getReactNativeHost().getClass().getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object p : (List<?>) getPackages.invoke(app.getReactNativeHost())) {
            // Only YmPersonPackage is kept. MainReactPackage's modules are skipped, so module and
            // manager cannot find them.
            if (p instanceof YmPersonPackage) {
                modules.addAll(((ReactPackage) p).createNativeModules(context));
                managers.addAll(((ReactPackage) p).createViewManagers(context));
            }
        }
    }

    /** The module JS knows under this name. */
    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        // Returns the first module whose getName matches. The unchecked cast fails only where the
        // caller uses the result as the wrong type.
        for (NativeModule m : modules) if (m.getName().equals(name)) return (T) m;
        throw new AssertionError("no module " + name);
    }

    @SuppressWarnings("unchecked")
    public <T> T manager(String name) {
        for (ViewManager m : managers) if (m.getName().equals(name)) return (T) m;
        throw new AssertionError("no view manager " + name);
    }

    /** Waits until count events named so have reached JS, and returns all that came. */
    public List<Object> events(String name, int count) {
        ArgumentCaptor<Object> data = ArgumentCaptor.forClass(Object.class);
        // Waits up to 10 seconds for at least count emits of that name, failing the test
        // otherwise. The captor then holds every matching emit so far, which may be more than
        // count.
        verify(emitter, timeout(10000).atLeast(count)).emit(eq(name), data.capture());
        return data.getAllValues();
    }
}
