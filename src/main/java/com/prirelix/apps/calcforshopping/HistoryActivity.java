/*
 * Lists the stored history entries, each with the amount its discounts took off, and shows the
 * history total. The rows are read once in onCreate through DatabaseHelper and formatted into
 * plain strings for a simple ArrayAdapter. PriceCalculator supplies the locale, the theme, the
 * number formatting and the discount arithmetic.
 */
package com.prirelix.apps.calcforshopping;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ads.DatabaseHelper;
import util.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The history screen: one row per stored entry with the amount its discounts took off, and the
 * history total as the main screen's title shows it.
 */
public class HistoryActivity extends AppCompatActivity {

    PriceCalculator calculator;
    AdView adView = null;

    @Override
    protected void attachBaseContext(Context context) {
        // The activity's own resources are not ready yet, so the calculator reads the display
        // locale through the incoming context.
        super.attachBaseContext(LocaleHelper.wrap(context, new PriceCalculator(context).getDisplayLocale()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views inflated below use it.
        setTheme(new PriceCalculator(this).getThemeResId());
        super.onCreate(savedInstanceState);
        calculator = new PriceCalculator(this);
        setTitle(getString(R.string.menu_history));
        setContentView(R.layout.activity_history);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar_history));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adView = new AdView(this);
        calculator.loadBannerAd(FirebaseRemoteConfig.getInstance(), R.id.ad_view_history_top, adView);

        ((ListView) findViewById(R.id.history_list)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, readRows()));
        ((TextView) findViewById(R.id.history_total_view)).setText(calculator.buildActionBarText());
    }

    /**
     * "price" holds the net price and "historyIncludedTaxPrice" the gross one (MainActivity's
     * insertHistory). calculateTotal takes the gross price as its third argument and the net one
     * as its fourth, as updateDiscountDisplay pairs them.
     */
    List<String> readRows() {
        List<String> rows = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(this);
        helper.open();
        // The column order fixes the indices read below: 0 properPrice, 1 off, 2 number, 3 price,
        // 4 historyIncludedTaxPrice, 5 taxRate, 6 taxMode.
        Cursor c = helper.queryColumns(new String[]{"properPrice", "off", "number", "price",
                "historyIncludedTaxPrice", "taxRate", "taxMode"});
        while (c.moveToNext()) {
            String taxRate = c.getString(5);
            // The result is normalised, formatted and shown as the minus amount after the discount
            // text.
            String difference = calculator.calculateTotalByTaxMode(c.getString(0), c.getString(6),
                    c.getString(4), c.getString(3), taxRate, c.getString(2));
            // Each row has three lines of labels and values, and the tax-rate part appears only
            // when isNumeric accepts the stored rate.
            rows.add(getString(R.string.main_value_input) + calculator.formatWithSeparators(c.getString(0))
                    + "  " + getString(R.string.key_number) + " " + c.getString(2)
                    + "\n" + getString(R.string.main_value_discount) + c.getString(1)
                    + " (-" + calculator.formatWithSeparators(calculator.normalizeNumber(difference)) + ")"
                    + (calculator.isNumeric(taxRate) ? "  " + getString(R.string.tax) + taxRate + "%" : "")
                    + "\n" + getString(R.string.main_view_wo_tax) + " " + calculator.formatWithSeparators(c.getString(3))
                    + "  " + getString(R.string.main_view_tax) + " " + calculator.formatWithSeparators(c.getString(4)));
        }
        // The cursor and the helper are closed before returning, since every value has already
        // been copied into the strings.
        c.close();
        helper.close();
        return rows;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed with the activity; adView is null only if onCreate never reached
        // its creation.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
