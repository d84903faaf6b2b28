/*
 * Presents twelve sign cards and the app's options menu. Tapping a card saves that card's sign
 * string in the private "PREFS" store under "sign" and then opens DailyActivity; WeeklyActivity
 * and YearlyActivity read the same key to choose their feed. On Android 10 and later, onCreate
 * makes the window draw behind the system bars and uses an insets listener to pad the content back
 * out of their way. The menu opens the privacy policy page, or clears the stored consent and hands
 * over to ConsentActivity.
 */
package com.bridaro.horoscope;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

public class SignsActivity extends AppCompatActivity {

    /**
     * Bottom padding the layout itself gives scrollView. It is captured once in onCreate so the
     * insets listener adds the navigation bar height to this base rather than to its own earlier
     * result.
     */
    int bottomPadding;
    ScrollView scrollView;
    /**
     * Bound in onCreate to the ids b_1 through b_12 in the order listed here. Each card gets a
     * listener that differs only in the sign string it stores.
     */
    CardView ariesCard, taurusCard, geminiCard, cancerCard, leoCard, virgoCard, libraCard, scorpioCard, sagittariusCard, capricornCard, aquariusCard, piscesCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signs);

        // Edge-to-edge handling applies only from API 29 (Q). On older versions the window keeps
        // its default bar layout and the insets listener is never installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // These layout flags let the content draw behind the status and navigation bars while
            // the bars stay visible. The listener below then moves the content clear of them.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            // Masking uiMode keeps only the night bits.
            int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Light navigation bar icons are requested only when night mode is explicitly off, so
            // an undefined night mode keeps the default icons. The flag is OR-ed into the current
            // visibility so the layout flags set just above are kept.
            if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO)
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

            // The listener reads scrollView and bottomPadding, which are assigned further down in
            // onCreate. It depends on insets being dispatched only after onCreate has returned.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    LinearLayout content_frame = findViewById(R.id.content_frame);
                    // The top inset becomes content_frame's top padding so the toolbar sits below
                    // the status bar. Side padding is set to 0 because the sides are handled with
                    // margins below.
                    content_frame.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                    // Bottom padding is recomputed from the saved base on every dispatch. For
                    // example, a base of 16 px and a 48 px navigation bar give 64 px, and a repeat
                    // dispatch still gives 64 rather than 112.
                    scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), insets.getSystemWindowInsetBottom() + bottomPadding);
                    // The cast requires content_frame's parent to be a FrameLayout; any other
                    // parent type throws ClassCastException here.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content_frame.getLayoutParams();
                    params.setMargins(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
                    content_frame.setLayoutParams(params);
                    // Consuming the insets stops them from being passed further down the
                    // hierarchy, so child views do not pad for the bars a second time.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        scrollView = findViewById(R.id.scrollView);
        // Read before any insets dispatch, so it holds the layout's own value and not one already
        // enlarged by the listener.
        bottomPadding = scrollView.getPaddingBottom();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // Installing the toolbar as the action bar is what lets onCreateOptionsMenu place its
        // items in it.
        setSupportActionBar(toolbar);

        TextView toolbar_title = toolbar.findViewById(R.id.my_toolbar_title);
        // Whatever title the action bar starts with is copied into the toolbar's own TextView. The
        // built-in title is then cleared so the text is not drawn twice.
        toolbar_title.setText(getSupportActionBar().getTitle());
        getSupportActionBar().setTitle(null);

        // The ids b_1 to b_12 map in order to the twelve cards, and the listeners below rely on
        // this pairing to store the matching sign.
        ariesCard = findViewById(R.id.b_1);
        taurusCard = findViewById(R.id.b_2);
        geminiCard = findViewById(R.id.b_3);
        cancerCard = findViewById(R.id.b_4);
        leoCard = findViewById(R.id.b_5);
        virgoCard = findViewById(R.id.b_6);
        libraCard = findViewById(R.id.b_7);
        scorpioCard = findViewById(R.id.b_8);
        sagittariusCard = findViewById(R.id.b_9);
        capricornCard = findViewById(R.id.b_10);
        aquariusCard = findViewById(R.id.b_11);
        piscesCard = findViewById(R.id.b_12);

        // Stores the sign and then opens DailyActivity; no result is expected back.
        ariesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is a string resource, so its text follows the device language.
                // WeeklyActivity and YearlyActivity use that same text as the toolbar title and
                // inside the feed address.
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_aries));
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the activity started next already sees the new sign.
                editor.apply();
                // No extras are attached; the chosen sign reaches the next screen only through the
                // shared preferences.
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        // The remaining eleven listeners repeat the first one step for step and differ only in the
        // string resource they store. A change to the save-and-open sequence has to be made in all
        // twelve.
        taurusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_taurus));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        geminiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_gemini));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        cancerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_cancer));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        leoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_leo));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        virgoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_virgo));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        libraCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_libra));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        scorpioCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_scorpio));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        sagittariusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_sagittarius));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        capricornCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_capricorn));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        aquariusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_aquarius));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

        piscesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("sign", getString(R.string.sign_pisces));
                editor.apply();
                Intent intent = new Intent(getApplicationContext(), DailyActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Inflates R.menu.menu into the toolbar's menu; the superclass result decides whether the menu
     * is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the policy page with an ACTION_VIEW intent, leaving the choice of app to the
        // system. This activity stays on the back stack.
        if (item.getItemId() == R.id.item_policy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/Documents/privacy.html")));
            return true;
        }

        if (item.getItemId() == R.id.item_consent) {
            // Overwrites the stored consent value with "none" before ConsentActivity starts, so
            // that screen no longer finds the earlier answer in the store.
            SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("consent", "none");
            editor.apply();
            Intent intent = new Intent(getApplicationContext(), ConsentActivity.class);
            startActivity(intent);
            // finish removes this screen, so going back from ConsentActivity does not return here.
            finish();
            return true;
        }

        // Items not matched above, such as system menu entries, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
