/*
 * Starts the app from the package manager's launch intent and follows each started activity, for
 * at most four screens or until the login form appears. Each screen is set up, given three seconds
 * of main-looper time, recorded and printed with its visible texts and hints. When a screen starts
 * nothing, the last visible clickable view in its tree is tapped and the looper gets one more
 * second. The asserts expect the splash screen first, the guide second and the login form last.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.welcome.NewHandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as the launcher does and follows it to the screen it lands on, printing each
 * screen with its visible texts. First run: splash, the guide, then the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentReachesTheGuideThenTheLoginForm() {
        List<Class<?>> screens = new ArrayList<>();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The hop limit of 4 ends the walk even if the screens keep starting one another; a null
        // intent ends it when a screen starts nothing.
        for (int hop = 0; hop < 4 && intent != null; hop++) {
            Activity activity = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
            // Three seconds of main-looper time let a delayed start, such as the splash screen's,
            // take place.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            screens.add(activity.getClass());
            print(activity);
            // The login form ends the walk; its own starts are not followed.
            if (activity instanceof MainActivity) {
                break;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // The guide ends with a tap on its last page; take its own way out.
                View skip = lastClickable(activity.getWindow().getDecorView());
                if (skip != null) {
                    skip.performClick();
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
            intent = next;
        }
        assertEquals(StartPageActivity.class, screens.get(0));
        assertEquals(NewHandActivity.class, screens.get(1));
        assertEquals(MainActivity.class, screens.get(screens.size() - 1));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            // The target class is read from the intent's component; if that class cannot be
            // loaded, the test fails with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first, in view order. A match deeper in the tree or later among siblings replaces an
     * earlier one, so with two clickable buttons A then B in one layout, B is returned. An
     * invisible view hides its whole subtree.
     */
    private static View lastClickable(View view) {
        View found = null;
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Being clickable is not enough; the view also needs a click listener.
        if (view.isClickable() && view.hasOnClickListeners()) {
            found = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = lastClickable(group.getChildAt(i));
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Walks the window's decor view, so everything shown in the activity's window is included.
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getName() + " texts: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text is preferred; the hint is used, in brackets, only when the text is empty,
            // and a view with neither adds nothing.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
