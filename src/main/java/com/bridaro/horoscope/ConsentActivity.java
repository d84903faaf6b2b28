package com.bridaro.horoscope;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. Asks which ads the user agrees to, unless a choice is already stored under
 * "consent" in the "PREFS" preferences, and then goes on to the sign list.
 */
public class ConsentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        // SignsActivity's "reset consent" stores "none", which asks again like a first start.
        if (!prefs.getString("consent", "none").equals("none")) {
            openSigns();
            return;
        }

        setContentView(R.layout.activity_consent);
        storeOnClick(R.id.b_personalized, "personalized");
        storeOnClick(R.id.b_non_personalized, "non_personalized");
    }

    private void storeOnClick(int buttonId, final String consent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
                editor.putString("consent", consent);
                editor.apply();
                openSigns();
            }
        });
    }

    private void openSigns() {
        startActivity(new Intent(getApplicationContext(), SignsActivity.class));
        finish();
    }
}
