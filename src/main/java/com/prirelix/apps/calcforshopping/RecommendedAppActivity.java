/*
 * Shows a short message and a button that opens another app's store listing. The layout is built
 * in code, and the locale and theme come from PriceCalculator, as in HistoryActivity.
 */
package com.prirelix.apps.calcforshopping;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import util.LocaleHelper;

/**
 * Recommends the shopping-basket calculator and opens its store page.
 */
public class RecommendedAppActivity extends AppCompatActivity {
    static final String RECOMMENDED_APP_ID = "com.prirelix3.apps.calcshoppingbasket";

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context, new PriceCalculator(context).getDisplayLocale()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views built below use it.
        setTheme(new PriceCalculator(this).getThemeResId());
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.menu_recommended_app));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp of padding to pixels, e.g. 32 at density 2.0; the cast drops any
        // fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setText(R.string.recommended_app_message);
        layout.addView(message);
        Button open = new Button(this);
        open.setText(R.string.recommended_app_open);
        open.setOnClickListener(v -> openStorePage());
        layout.addView(open);
        setContentView(layout);
    }

    private void openStorePage() {
        try {
            // A market link is handled by an installed store app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RECOMMENDED_APP_ID)));
        } catch (ActivityNotFoundException e) {
            // Without an app for the market scheme, the same listing opens as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + RECOMMENDED_APP_ID)));
        }
    }
}
