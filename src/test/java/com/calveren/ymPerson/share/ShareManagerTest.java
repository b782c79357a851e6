/*
 * Checks ShareManager's sign-in and share calls end to end against Robolectric's package manager
 * and activity shadow. initActivity gives the module the activity it starts the platform app from.
 * install registers the app's package so the install check passes. answer takes the request the
 * module started and feeds a result back through the React context. Each promise is expected to
 * stay open until that result is fed back.
 */
package com.calveren.ymPerson.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.calveren.ymPerson.JsSide;
import com.calveren.ymPerson.R;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private JsSide js;
    private ShareManager share;
    private Activity activity;

    @Before
    public void start() throws Exception {
        js = new JsSide();
        share = js.module("ShareManager");
        activity = Robolectric.setupActivity(Activity.class);
        ShareManager.initActivity(activity); // as MainActivity does
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Without this the install check fails and auth rejects before starting anything, as the
        // first step of the auth test shows.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The platform app answers; React Native hands the result to the modules. */
    private Intent answer(int resultCode, Intent data) {
        // Takes the next intent started for a result; if none was started this is null and the
        // next line fails, so each answer must follow exactly one start.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is passed back unchanged, so the waiting listener can match the result
        // to its request.
        js.context.onActivityResult(activity, started.requestCode, resultCode, data);
        return started.intent;
    }

    @Test
    public void authNeedsTheAppThenResolvesWithItsAnswer() {
        Promise missing = mock(Promise.class);
        // With no package installed the promise is expected to be rejected at once, before any
        // activity is started, so answer is not called for it.
        share.auth(1, missing);
        verify(missing).reject("3", "noInstall");

        install("com.tencent.mm");
        Promise ok = mock(Promise.class);
        share.auth(1, ok);
        // Each extra of the answer is expected to turn up as one string entry of the resolved map.
        Intent asked = answer(Activity.RESULT_OK, new Intent().putExtra("uid", "u-42").putExtra("name", "Ann"));
        assertEquals("com.tencent.mm", asked.getPackage());
        verify(ok).resolve(JavaOnlyMap.of("uid", "u-42", "name", "Ann"));

        Promise cancelled = mock(Promise.class);
        // Platform code 4 maps to the same installed package as code 1, so no second install is
        // needed; a cancelled result with no data must reject.
        share.auth(4, cancelled);
        answer(Activity.RESULT_CANCELED, null);
        verify(cancelled).reject("2", "cancel");
    }

    @Test
    public void shareStartsTheAppWithThePageAndResolvesOnOk() {
        install("com.tencent.mm");
        Promise promise = mock(Promise.class);
        share.share("Cam", "Live view", "https://example.com/p", null, 4, promise);
        // Idling the main looper first shows that no posted work settles the promise; it waits for
        // the app's result.
        shadowOf(Looper.getMainLooper()).idle();
        verifyNoInteractions(promise);

        Intent shared = answer(Activity.RESULT_OK, null);
        assertEquals("com.tencent.mm", shared.getPackage());
        assertEquals("https://example.com/p", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Cam", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Live view", shared.getStringExtra(Intent.EXTRA_TITLE));
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image extra is expected as a resource URI whose last segment is the id of the share
        // icon.
        assertTrue(image.toString().endsWith("/" + R.mipmap.ic_share));
        verify(promise).resolve("1");
    }
}
