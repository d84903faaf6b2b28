package com.bridaro.horoscope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as its host does: Robolectric launches the manifest's launcher activity, and the
 * texts that its screen shows are printed, each tappable one with its id. -Dtaps=id,id,... taps
 * those views in turn, each on the screen that is showing, and prints every screen that opens.
 * Not part of the default test set: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Activity screen = show(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                screen.findViewById(screen.getResources().getIdentifier(tap, "id", context.getPackageName())).performClick();
                screen = next(screen);
            }
        }
    }

    private static Activity show(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        return next(activity);
    }

    /** The screen that the activity opened, or the activity itself when it opened none. */
    private static Activity next(Activity activity) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? activity : show(intent);
    }

    private static void print(View view, String tap) {
        if (view.isClickable() && view.getId() != View.NO_ID) {
            tap = "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
        }
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(tap + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), tap);
            }
        }
    }
}
