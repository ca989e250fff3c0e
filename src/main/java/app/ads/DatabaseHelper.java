package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history of added prices, one row per "add to history", in insertion order.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "history.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "history";

    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, properPrice TEXT, off TEXT,"
                + " number TEXT, price TEXT, historyIncludedTaxPrice TEXT, taxRate TEXT, taxMode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public void openDatabase() {
        open();
    }

    @Override
    public synchronized void close() {
        db = null;
        super.close();
    }

    public void closeDatabase() {
        close();
    }

    /**
     * price is the net price after discounts and historyIncludedTaxPrice the price on the other
     * side of the tax; taxMode says which side the main display showed ("without" or "incl").
     */
    public void insertHistory(String properPrice, String off, String number, String price,
                              String historyIncludedTaxPrice, String taxRate, String taxMode) {
        ContentValues values = new ContentValues();
        values.put("properPrice", properPrice);
        values.put("off", off);
        values.put("number", number);
        values.put("price", price);
        values.put("historyIncludedTaxPrice", historyIncludedTaxPrice);
        values.put("taxRate", taxRate);
        values.put("taxMode", taxMode);
        db.insert(TABLE, null, values);
    }

    /** The named columns of every row, oldest first. */
    public Cursor queryColumns(String[] columns) {
        return db.query(TABLE, columns, null, null, null, null, "_id");
    }

    public void deleteAllHistory() {
        db.delete(TABLE, null, null);
    }
}
