/*
 * Prints which screen the app reaches from the splash screen and the text that screen shows. It
 * runs under Robolectric as a single test with no assertions. An optional system property chooses
 * the backend first. The screen's Intent is read from the splash's shadow and its class is loaded
 * by name. The view tree is then walked depth-first, printing text only from views that are shown.
 */
package cn.zendavia.fanxian;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.zendavia.fanxian.activity.SplashActivity;
import cn.zendavia.fanxian.storages.PreferencesStore;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动器：在 Robolectric 中启动应用，打印闪屏 2.5 秒后到达的界面及其可见文字。
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Dservice=http://127.0.0.1:8080]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        String service = System.getProperty("service");
        // Without the property, whatever service preference is already stored stays in effect.
        if (service != null) {
            PreferencesStore.getInstance().save("service", service);
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances looper time 2.5 seconds at once, so any delayed start of the next screen fires
        // without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("界面: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A hidden parent ends the walk for its whole subtree, because isShown also checks
        // ancestors.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Empty fields print their hint instead, so input boxes still show up in the output.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
