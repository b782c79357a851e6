/*
 * Drives AliPayModule through a JsSide React context that has a resumed Robolectric activity, and
 * checks both ends of a payment: the promise it settles and the toast it shows. The unpaid case
 * lets the real PayTask run and waits for a rejection. The paid case swaps Thread and PayTask for
 * Mockito construction mocks, so the payment runs inline and gets a fixed answer. Toasts are read
 * only after the main looper is idled, because they are expected to arrive through it.
 */
package com.calveren.ymPerson.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.calveren.ymPerson.JsSide;
import com.facebook.react.bridge.Promise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AliPayModuleTest {
    private AliPayModule alipay;

    @Before
    public void start() throws Exception {
        JsSide js = new JsSide();
        alipay = js.module("AliPayModule");
        // Resuming the host gives the React context a current activity before any pay call is
        // made.
        js.context.onHostResume(Robolectric.setupActivity(Activity.class));
    }

    @Test
    public void unpaidOrderRejectsWithTheMemoAndToastsFailure() {
        Promise promise = mock(Promise.class);
        alipay.pay("app_id=1&biz_content={}", promise);
        ArgumentCaptor<String> memo = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Throwable> error = ArgumentCaptor.forClass(Throwable.class);
        // The rejection comes from a background thread, so verify polls for up to ten seconds
        // instead of checking once.
        verify(promise, timeout(10000)).reject(memo.capture(), error.capture());
        // The error message is expected as "status:memo"; splitting at the first colon only keeps
        // colons inside the memo, so "123:a:b" gives "123" and "a:b".
        String[] statusAndMemo = error.getValue().getMessage().split(":", 2);
        assertTrue(Integer.parseInt(statusAndMemo[0]) < 8000);
        assertEquals(memo.getValue(), statusAndMemo[1]);
        // Drains the main looper so the posted toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderResolvesAndToastsSuccess() {
        String paid = "resultStatus={9000};memo={};result={trade_no=7;sign=\"x\"}";
        Promise promise = mock(Promise.class);
        // the pay thread runs here, so that this test alone makes the SDK answer paid
        try (MockedConstruction<Thread> thread = mockConstruction(Thread.class, (t, c) -> doAnswer(run -> {
                    ((Runnable) c.arguments().get(0)).run();
                    return null;
                }).when(t).start());
             MockedConstruction<PayTask> sdk = mockConstruction(PayTask.class,
                     (task, c) -> when(task.pay("app_id=1", true)).thenReturn(paid))) {
            // Both construction mocks live only inside this try block, so pay must be called here;
            // the mocked Thread.start runs the pay runnable at once on this thread.
            alipay.pay("app_id=1", promise);
        }
        // No timeout is needed, because the runnable has already run synchronously before the try
        // block closed.
        verify(promise).resolve(paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}
