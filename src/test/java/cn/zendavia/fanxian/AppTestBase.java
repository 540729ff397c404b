/*
 * Shared base for the Robolectric UI tests. It starts a local HTTP backend once, then before each
 * test points the app's saved "service" preference at it. Screens are launched with real Intents,
 * and clicks are followed by running the main looper. Network replies come in on the main thread,
 * so waitFor polls the looper in real time until a condition holds. signIn and call drive the
 * backend directly to set up state, such as a logged-in user, without going through any screen.
 */
package cn.zendavia.fanxian;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.RebateServer;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.User;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.storages.PreferencesStore;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：本机回环上起一个后端替身，应用的 "service" 指向它；界面按真实 Intent 启动，回复在主线程空转时到达。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Base URL of the backend. It stays null until the first test's setup, then is kept for every
     * later test in the same loaded class.
     */
    protected static String server;
    /**
     * Seed for generated mobile numbers. The cast applies before the multiply, so a remainder of
     * 4321 gives 4,321,000, and the first newMobile returns "13904321001".
     */
    private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 100000) * 1000);

    @Before
    public void pointAtServer() throws Exception {
        // Starts the backend only once, asking for port 0 and reading back the port it actually
        // bound from the returned address.
        if (server == null) {
            server = "http://127.0.0.1:" + RebateServer.start(0).getAddress().getPort();
        }
        // Saved before every test, because a test may switch the server preference and that change
        // would otherwise carry into later tests.
        PreferencesStore.getInstance().save("service", server);
    }

    /** 一个未注册过的手机号 */
    protected static String newMobile() {
        // Pads the counter to eight digits after "139" to make an 11-digit number. The counter
        // increments atomically, so numbers don't repeat within a run.
        return String.format("139%08d", mobiles.incrementAndGet());
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 启动 from 发出的下一个界面，并检查它的类 */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Consumes the next started Intent from the shadow. If nothing was started this returns
        // null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main thread, so its effects can be checked right
        // after.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** 等网络回复到达主线程 */
    protected static void waitFor(BooleanSupplier done) {
        // The ten-second deadline is real wall time, not looper time, because replies come from
        // network threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so the condition is tested once even if the deadline has
            // already passed.
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("等待超时");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** 等到最近的 Toast 是这段文字 */
    protected static void waitToast(String text) {
        // Compares only the newest toast, so an identical earlier toast also satisfies it at once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** 用短信验证码登录一个新用户并保存登录信息，返回其手机号 */
    protected static String signIn() {
        String mobile = newMobile();
        // The captcha must be requested first so the backend has a login code to hand out on the
        // next line.
        call(Urls.GETCAPTCHA_LOGIN + "/" + mobile);
        BackString reply = reply(Urls.LOGIN, "username", mobile,
                "password", RebateServer.smsCode("login", mobile), "logintype", "2");
        User user = reply.getData().getUser();
        // Certification comes back beside the user in the reply, not inside it, so it is copied
        // onto the user before saving.
        user.setCertification(reply.getData().getCertification());
        new UserBusiness().setLocalInfo(user);
        return mobile;
    }

    /** 带签名调用接口：有参数时 POST，否则 GET；返回原始 JSON */
    protected static String call(String url, String... params) {
        // A one-element array lets the callback set the result from inside the anonymous class.
        String[] reply = new String[1];
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(url).headers(new UserBusiness().getHeaders());
        // Params are name/value pairs. An odd count reads past the end of the array and throws.
        for (int i = 0; i < params.length; i += 2) {
            builder.addParams(params[i], params[i + 1]);
        }
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request fails the test from inside the callback instead of leaving
                // waitFor to time out.
                throw new AssertionError(e);
            }

            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }
        };
        if (params.length > 0) {
            builder.post(callback);
        } else {
            builder.get(callback);
        }
        // Returns once the callback has stored the body, or fails after the waitFor timeout.
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    protected static BackString reply(String url, String... params) {
        return new Gson().fromJson(call(url, params), BackString.class);
    }
}
