/*
 * Robolectric tests that drive the consent launcher and the sign list through their buttons and
 * menu items. Each test reads the same "PREFS" preferences that the activities write, and checks
 * which screen each action starts. The first-start test relies on order: the choice stored by its
 * first launch is what makes the second launch skip the question.
 */
package com.bridaro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsentAndSignsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the activities use, so the assertions see what a click stored.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

    /** Starts the activity that the last one started, after checking which one it is. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Pops the intent that the shadow recorded, so each call consumes one start. When nothing
        // was started, the null intent makes the test fail at getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the started screen from that very intent and takes it through create, start and
        // resume, so its onCreate runs as it would on a device.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private ConsentActivity launch() {
        // Asks the package manager for the launcher intent, which checks that the manifest's
        // launcher is ConsentActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ConsentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartAsksThenAStoredChoiceGoesStraightOn() {
        ConsentActivity consent = launch();
        // Nothing is stored yet, so the screen stays open with its two buttons.
        assertFalse(consent.isFinishing());
        consent.findViewById(R.id.b_non_personalized).performClick();
        assertEquals("non_personalized", prefs.getString("consent", null));
        next(consent, SignsActivity.class);
        assertTrue(consent.isFinishing());

        // This launch finds "non_personalized" stored, so onCreate opens the sign list and
        // finishes at once.
        ConsentActivity again = launch();
        assertTrue(again.isFinishing());
        next(again, SignsActivity.class);
    }

    @Test
    public void eachSignCardStoresItsSignAndOpensDaily() {
        SignsActivity signs = Robolectric.buildActivity(SignsActivity.class).setup().get();
        assertEquals("Horoscope", ((TextView) signs.findViewById(R.id.my_toolbar_title)).getText().toString());
        String[] names = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio",
                "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
        for (int i = 0; i < names.length; i++) {
            // Finds the cards by resource name, from b_1 to b_12, so the names array must follow
            // that order.
            signs.findViewById(signs.getResources().getIdentifier("b_" + (i + 1), "id", context.getPackageName())).performClick();
            assertEquals(names[i], prefs.getString("sign", null));
            // Each click's started intent is consumed here, so the next pass sees only its own
            // card's start.
            assertEquals(DailyActivity.class.getName(), shadowOf(signs).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void policyMenuViewsThePolicyAddress() {
        SignsActivity signs = Robolectric.buildActivity(SignsActivity.class).setup().get();
        shadowOf(signs).clickMenuItem(R.id.item_policy);
        Intent intent = shadowOf(signs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy-policy.example/Documents/privacy.html", intent.getDataString());
    }

    @Test
    public void resetConsentAsksAgainAndClosesTheSignList() {
        // Uses commit rather than apply so the value is written before the activity is built.
        prefs.edit().putString("consent", "personalized").commit();
        SignsActivity signs = Robolectric.buildActivity(SignsActivity.class).setup().get();
        shadowOf(signs).clickMenuItem(R.id.item_consent);
        assertEquals("none", prefs.getString("consent", null));
        assertTrue(signs.isFinishing());
        // The consent screen that follows finds "none" stored and stays open to ask again.
        assertFalse(next(signs, ConsentActivity.class).isFinishing());
    }
}
