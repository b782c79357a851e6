/*
 * Checks that the React Native package resolves every module and view manager JS calls by name,
 * then drives the version module. Two callbacks report the version name and code, and exiting
 * finishes the activity the context last resumed. Both callbacks add their first argument to one
 * list, so the order of the two calls fixes which index holds which answer.
 */
package com.calveren.ymPerson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calveren.ymPerson.download.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, as React Native makes it: MainApplication's package list gives the modules and view
 * managers JS calls by name; here JS asks the app for its version and exits.
 */
@RunWith(RobolectricTestRunner.class)
public class YmPersonStartTest {

    @Test
    public void packageGivesEveryModuleAndViewAndAppInfoAnswers() throws Exception {
        JsSide js = new JsSide();
        // Each module must report through getName the same name it was looked up by; a mismatch
        // would make JS resolve it under another name.
        for (String name : new String[] {"Mqtt", "NotifyManager", "ShareManager", "AliPayModule",
                "DownloadManager", "AppManager"}) {
            assertEquals(name, js.module(name).getClass().getMethod("getName").invoke(js.module(name)));
        }
        // For view managers the lookup by name is the whole check.
        for (String name : new String[] {"RCTAMap", "RCTEditRange", "RCTCameraView"}) {
            js.manager(name);
        }

        VersionManager app = js.module("AppManager");
        List<Object> answers = new ArrayList<>();
        app.getVersionName(args -> answers.add(args[0]));
        app.getVersionCode(args -> answers.add(args[0]));
        assertEquals("1.0.0", answers.get(0));
        assertEquals(1, answers.get(1));

        // A real activity is resumed on the context before exiting, and exitsApp is expected to
        // finish that activity.
        Activity activity = Robolectric.setupActivity(Activity.class);
        js.context.onHostResume(activity);
        app.exitsApp();
        assertTrue(activity.isFinishing());
    }
}
