package com.prirelix.apps.calcforshopping;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The history screen (filled in by the history work).
 */
public class HistoryActivity extends AppCompatActivity {
}
