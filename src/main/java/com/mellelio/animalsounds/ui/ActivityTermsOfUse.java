/*
 * Reads one whole asset file into a TextView when the activity is created; nothing is read again
 * later.
 */
package com.mellelio.animalsounds.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mellelio.animalsounds.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows one of the bundled texts: the "show" extra names it (app_info, licence or
 * activity_terms_of_use). The toolbar's arrow goes back.
 */
public class ActivityTermsOfUse extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_use);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        String show = getIntent().getStringExtra("show");
        // The \A delimiter matches only at the start of input, so next() returns the whole file as
        // one token; both the stream and the scanner close when the block ends.
        try (InputStream in = getAssets().open("texts/" + show + ".txt");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            ((TextView) findViewById(R.id.text)).setText(scanner.next());
        } catch (IOException e) {
            // On a missing asset the error is logged and the text view keeps what the layout gave
            // it.
            Log.e("ActivityTermsOfUse", "No text for " + show, e);
        }
    }
}
