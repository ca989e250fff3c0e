/*
 * Runs a shopping calculator screen. Key presses build a number in a text buffer. BigDecimal
 * arithmetic rounds that number by the user's settings. The screen then shows the price with tax
 * added or removed, and can apply percentage discounts, quantities and tax-rate changes to it.
 * Each change to the displayed price goes through updateAmountDisplay, which also fills the
 * history fields that the add-to-history button writes to a database. Discount, multiply, tax-rate
 * and clear-all actions first take an undo snapshot, and the next number, dot or operator key
 * throws that snapshot away. Dialogs built with CalcInputDialog report back through
 * onDialogResult, keyed by request code, and Firebase Remote Config, a banner ad manager and a
 * billing listener decide ads and launch prompts.
 */
package com.prirelix.apps.calcforshopping;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ads.BannerAdManager;
import app.ads.DatabaseHelper;
import util.LocaleHelper;
import app.ads.Logger;

import java.math.BigDecimal;
import java.util.List;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

/**
 * Acts as the DialogCallback for every CalcInputDialog it builds. Each dialog is given a request
 * code, and onDialogResult uses that code to decide what the result changes.
 */
public class MainActivity extends AppCompatActivity implements CalcInputDialog.DialogCallback {

    /**
     * When true, the tax-amount line uses a '+' sign, applyTax is called with true, and history
     * rows are stored with mode "without". When false, the sign is '-' and the mode is "incl".
     * applyTaxSettings sets it to false when tax display is turned off.
     */
    Boolean taxIncluded = true; //初期設定は税込み（税抜きchangeMode押したときに、スイッチする）
    Button dotButton;
    /**
     * Pixel sizes. onCreate replaces all three with the views' measured text sizes plus the user's
     * size offsets, and the listeners reapply them after a view may have shrunk its font.
     */
    float mainTextSize = 20.0f;
    float taxTextSize = 20.0f;
    float amountTextSize = 18.0f;
    TextView textView;
    FontFitTextView mainDisplay;
    FontFitTextView taxDisplay;
    FontFitTextView taxAmountView;
    TextView inputAndOffView;
    Button offButton1;
    Button offButton2;
    Button offButton3;
    Button offButton4;
    Button offButton5;
    Button undoButton; //戻すボタン
    ImageButton clearButton; //Cボタン
    Button clearAllButton; //CAボタン
    Button numberButton; //数量入力ボタン
    Button taxRateButton;
    ToggleButton taxModeToggle;
    /**
     * Always uses '.' as the decimal point so BigDecimal can parse it. mainDisplay shows the same
     * value formatted with calculator.decimalSeparator and thousands separators.
     */
    StringBuilder viewBuffer; //基本的に表示する値
    /**
     * Holds the id of the last operator button. R.id.button_equal means there is no pending
     * operation, so the next operator press starts a new running total from the buffer.
     */
    int recentOperator = R.id.button_equal;//最新に押された算術ボタン
    String result = "0";//計算の過程時の値(konma, operator押したとき以外は使わない)
    /**
     * Updated by saveInput only when the buffer is numeric. It is the base price that a
     * non-repeated discount applies to, and the "input" figure shown in the discount line.
     */
    String input = ""; //直前に入力した値
    SharedPreferences settings;//SettingsActivityの値を取る
    SharedPreferences appPreferences;//起動回数などを取る
    SharedPreferences adsPreferences;//広告設定などを取る
    PriceCalculator calculator;
    boolean operatorKeyPushed;//符号ボタン(+-*/)を押したとき( 符号ボタンを押してtrue,数字ボタンを押すとfalseになる)
    /**
     * Holds the id of the last percentage button pressed, or -1 after a number, dot, backspace or
     * clear-all press. It survives rotation through the saved-state bundle.
     */
    int pushedOffButton = -1; //オフボタンを押したとき
    /**
     * These toUndo fields form a single undo snapshot. saveUndoState fills it, buttonUndoListener
     * copies it back, and clearUndoSnapshot empties it, so only the most recent discount,
     * multiply, tax-rate change or clear-all can be undone.
     */
    String toUndo = "";//戻すための値
    String toUndoInput = "";
    String toUndoInputAndOff = "";
    String toUndoHistoryTaxRate = "";
    String toUndoHistoryProperPrice = "";
    String toUndoHistoryOff = "";
    String toUndoHistoryNumber = "1";
    String historyOff = ""; //1-0.6%
    String historyProperPrice = ""; //518円(正価)
    String historyPrice = ""; //313円(オフ後の値段)
    String historyInclOrWoTaxPrice = ""; //344円(または330円) 税込みの値段 or 税抜きの値段
    /**
     * The quantity recorded in history. It starts at "1" and applyMultiplier multiplies it by each
     * quantity entered, so quantities of 3 and then 2 give "6".
     */
    String historyNumber = "1"; //つり
    /**
     * Holds the normalized tax-rate string, or "incl" when tax display is turned off. applyTaxRate
     * refuses changes while it is "incl" and the tax display setting is off.
     */
    String taxRate = "";
    BannerAdManager adBanner = null;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    private PurchaseListener purchaseListener;
    BillingManager mBillingManager;
    long mAdsMaxClickTimes = 2; // クリック最大回数
    long mAdsClickCountMinutes = 30; // カウントする時間（分）
    long mAdsHiddenMinutes = 30; // 広告を表示しない時間（分）
    long mAdsMinimumInterval = 3;
    long mAdsCacheHours = 336;
    /**
     * Set to true after dialog 114 opens the store page. onResume then runs showLaunchPrompts once
     * and clears the flag, and the flag is kept in the saved-state bundle.
     */
    boolean isShowFirstLaunchDialog = false;//一回目の起動時のダイアログ表示について（true:再生成で一回目の起動じゃなくなる）


    // ダイアログのコールバックを実装
    @Override
    public void onDialogResult(String tag, int requestCode, Bundle inInput, Dialog inDialog, Bundle outInput) {
        // Every branch reads the button the user chose from "result_bundle". Only the listed
        // request codes have any effect; 112 and unknown codes are ignored.
        if (requestCode == 111) {
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_NEGATIVE) {//Dialog.BUTTON_Negative
                // A negative answer on the hint dialog stores -1. showLaunchPrompts treats -1 as
                // "never show the hint" and stops counting launches.
                appPreferences.edit().putInt("countForOpen", -1).apply();
            }
        } else if (requestCode == 102) {
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_POSITIVE) {//Dialog.BUTTON_POSITIVE
                //オフボタン or 丸めた計算結果（割り算）を出力したい（丸めた）入力を取得
                String inputValueNumber = inInput.getString("callback_dialog_with_keyboard");
                // The entered number is a percentage. Dividing it by 100 turns 15 into 0.15, the
                // fraction that applyDiscount subtracts from 1.
                undoButton.setEnabled(true);
                // applyDiscount takes its own undo snapshot; enabling undo before the call lets
                // this discount be reversed.
                applyDiscount(divideValues(inputValueNumber, "100"));
            }
        } else if (requestCode == 103) {
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_POSITIVE) {//Dialog.BUTTON_POSITIVE
                //入力を取得
                String inputValueNumber = inInput.getString("callback_dialog_with_keyboard");
                // The quantity is normalized before it is multiplied, so the "×" line and the
                // history quantity show the same formatting as other numbers.
                applyMultiplier(calculator.normalizeNumber(inputValueNumber));
            }
        } else if (requestCode == 104) {
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_POSITIVE) {//Dialog.BUTTON_POSITIVE
                //入力を取得
                String inputValueNumber = inInput.getString("callback_dialog_with_keyboard");
                applyTaxRate(inputValueNumber);
            }
        } else if (requestCode == 107) {
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_NEGATIVE) {//Dialog.BUTTON_Negative
                // A negative answer on the tax-mode hint turns that hint off for good, because
                // taxModeListener only shows it while this flag is true.
                appPreferences.edit().putBoolean("change_input_tax_mode_dialog", false).apply();
            }
        } else if (requestCode == 105) {
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            // Result -100 is handled by writing a version line into the info_version view of the
            // dialog's custom layout, which onOptionsItemSelected sets for request 105.
            if (which == -100) {
                TextView version = inDialog.findViewById(R.id.info_version);
                //ダイアログのカスタムビューにバージョンを表示する
                version.setText("Version : 2.14.19 (r132)");
            }
        } else if (requestCode == 108) {
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_POSITIVE) {//Dialog.BUTTON_POSITIVE
                // The whole history table is cleared. The title is then rebuilt only while history
                // is enabled, because buildActionBarText is used for the title only in that mode.
                DatabaseHelper mHelper = new DatabaseHelper(this);
                mHelper.openDatabase();
                mHelper.deleteAllHistory();
                mHelper.closeDatabase();
                if (settings.getBoolean("checkbox_is_history_on", true)) {
                    setTitle(calculator.buildActionBarText()); //アプリのタイトルを決定する
                }
            }
        } else if (requestCode == 109) { //アプリ終了時のダイアログ
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_POSITIVE) {//Dialog.BUTTON_POSITIVE
                // Confirms the exit dialog opened by handleExit. Any other answer leaves the
                // activity running.
                finish();
            }
        } else if (requestCode == 110) { //最新バージョンお知らせのダイアログ
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_POSITIVE) {//Dialog.BUTTON_POSITIVEの場合
                //ストアのアプリページを開く
                Uri uri;
                // Tries the store app's URI first. If no activity can handle it, the same page is
                // opened as a web URL.
                uri = Uri.parse("market://details?id=com.prirelix.apps.calcforshopping");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.prirelix.apps.calcforshopping")));
                }
            } else if (which == Dialog.BUTTON_NEGATIVE) {
                // A negative answer stores -1, and checkTargetUpdate then skips the update notice
                // until a later remote version check resets the counter to 0.
                appPreferences.edit().putInt("countTargetUpdate", -1).apply();
            }
        } else if (requestCode == 114) { //最新バージョンお知らせのダイアログ
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_POSITIVE) {//Dialog.BUTTON_POSITIVEの場合
                // The notice is stored as answered before the store is opened, so it is not shown
                // again.
                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putInt("countNewVersionNoti", -1);
                editor.apply();
                //ストアのアプリページを開く
                Uri uri;
                uri = Uri.parse("market://details?id=com.prirelix3.apps.calcshoppingbasket");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.prirelix3.apps.calcshoppingbasket")));
                }
                // Defers the normal launch prompts until the user returns from the store, when
                // onResume calls showLaunchPrompts.
                isShowFirstLaunchDialog = true;
            } else if (which == Dialog.BUTTON_NEGATIVE) {
                appPreferences.edit().putInt("countNewVersionNoti", -1).apply();
                // Both the negative and neutral answers continue straight into the usual launch
                // prompts. Only the negative answer stops the notice for good.
                showLaunchPrompts();
            } else if (which == Dialog.BUTTON_NEUTRAL) {
                showLaunchPrompts();
            }
        } else if (requestCode == 115) { //税率改正に伴うダイアログ
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_POSITIVE) {//Dialog.BUTTON_POSITIVEの場合
                // Sets up tax switching between two rates: 10 as the main rate and 8 as the
                // alternate rate that taxRateClickListener toggles to. The toast tells the user
                // the settings have changed.
                settings.edit().putBoolean("checkbox_use_tax_switching_mode", true).apply();
                settings.edit().putString("textbox_tax", "10").apply();
                settings.edit().putString("in_tax_rate_dialog_1", "8").apply();
                Toast toast = Toast.makeText(this, R.string.setting_toast, Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (requestCode == 116) { //税率改正に伴うダイアログ
            // モーダルの結果を取得
            int which = inInput.getInt("result_bundle");
            if (which == Dialog.BUTTON_POSITIVE) {//Dialog.BUTTON_POSITIVEの場合
                // Same as request 115 except that switching mode is not turned on here; only the
                // two rate values are written.
                settings.edit().putString("in_tax_rate_dialog_1", "8").apply();
                settings.edit().putString("textbox_tax", "10").apply();
                Toast toast = Toast.makeText(this, R.string.setting_toast, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    @Override
    public void onDialogCancelled(String tag, int requestCode, Dialog inDialog, Bundle outInput) {
    }

    /**
     * Changing the rate is blocked only when tax display is off and taxRate is "incl". An undo
     * snapshot is taken before the change, so undo restores the previous rate.
     */
    public void applyTaxRate(String inputRate) {
        if (!taxRate.equals("incl") || settings.getBoolean("checkbox_01_key", getString(R.string.display_tax_including).equals("true"))) {
            saveUndoState();
            taxRate = calculator.normalizeNumber(inputRate);
            updateTaxModeLabel();
            updateAmountDisplay();
            // The discount line is rebuilt only when it currently shows the input label. If it
            // shows a "×" quantity line instead, that line is kept.
            if (inputAndOffView.getText().toString().contains(getString(R.string.main_value_input))) {
                updateDiscountDisplay();
            }
            undoButton.setEnabled(true);
        }
    }

    public void saveInput() {
        // A non-numeric buffer, for example empty after clear-all or after a division by zero,
        // leaves input unchanged.
        if (calculator.isNumeric(viewBuffer.toString())) {
            input = viewBuffer.toString();
        }
    }

    /**
     * Returns the result of value1 op value2 as a normalized string, or "0" if either operand is
     * not numeric. Addition and subtraction are exact. Multiplication and division are rounded to
     * pointPosition_pref decimal places (default 10) using the rounding mode chosen by
     * pointTreat_pref. For example, 10 ÷ 3 with 2 places gives 3.33 with mode 1 and 3.34 with mode
     * 3.
     */
    String calculate(int calcKind, String value1, String value2) {
        if (calculator.isNumeric(value1) && calculator.isNumeric(value2)) {
            int point = Integer.parseInt(settings.getString("pointPosition_pref", "10"));
            int treat;
            treat = Integer.parseInt(settings.getString("pointTreat_pref", "1"));
            // Maps the stored choice to a BigDecimal rounding mode: 1 is DOWN, 2 is HALF_UP, 3 is
            // UP, and any other value is CEILING.
            if (treat == 1) {
                treat = BigDecimal.ROUND_DOWN;
            } else if (treat == 2) {
                treat = BigDecimal.ROUND_HALF_UP;
            } else if (treat == 3) {
                treat = BigDecimal.ROUND_UP;
            } else {
                treat = BigDecimal.ROUND_CEILING;
            }

            switch (calcKind) {
                case R.id.button_add:
                    BigDecimal adder;
                    try {
                        adder = new BigDecimal(value1).add(new BigDecimal(value2));
                    } catch (NumberFormatException e) {
                        throw new RuntimeException("Exception_NO_2:" + value1 + " and " + value2 + "isPassed.\n" + e.toString());
                    }
                    return calculator.normalizeNumber(adder.toPlainString());
                case R.id.button_subtract:
                    BigDecimal subtractor;
                    try {
                        subtractor = new BigDecimal(value1).subtract(new BigDecimal(value2));
                    } catch (NumberFormatException e) {
                        throw new RuntimeException("Exception_NO_3:" + value1 + " and " + value2 + "isPassed.\n" + e.toString());
                    }
                    return calculator.normalizeNumber(subtractor.toPlainString());
                case R.id.button_multiply:
                    BigDecimal multiplier;
                    try {
                        multiplier = new BigDecimal(value1).multiply(new BigDecimal(value2));
                        // Multiplication is rounded here so that products of long decimals stay
                        // within the configured number of places, as with division.
                        multiplier = multiplier.setScale(point, treat);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException("Exception_NO_4:" + value1 + " and " + value2 + "isPassed.\n" + e.toString());
                    }
                    return calculator.normalizeNumber(multiplier.toPlainString());
                case R.id.button_divide:
                    BigDecimal divider;
                    try {
                        // No zero check happens here. buttonOperatorListener catches a zero
                        // divisor before it calls this method.
                        divider = new BigDecimal(value1).divide(new BigDecimal(value2), point, treat);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException("Exception_NO_5:" + value1 + " and " + value2 + "isPassed.\n" + e.toString());
                    }
                    return calculator.normalizeNumber(divider.toPlainString());
            }
        } else {
            return "0";
        }
        // Reached for any calcKind that is not one of the four arithmetic buttons, such as the
        // equal button; value1 is returned unchanged.
        return value1;
    }

    /**
     * Division with a fixed 7 decimal places and HALF_UP rounding, independent of the user's
     * rounding settings. It turns percentages into fractions: "20" / "100" gives 0.2000000 before
     * normalization. Non-numeric input gives "0".
     */
    String divideValues(String value1, String value2) {//割り算の値を返す
        if (calculator.isNumeric(value1) && calculator.isNumeric(value2)) {
            BigDecimal divider;
            try {
                divider = new BigDecimal(value1).divide(new BigDecimal(value2), 7, BigDecimal.ROUND_HALF_UP);
            } catch (NumberFormatException e) {
                throw new RuntimeException("Exception_NO_5-2:" + value1 + " and " + value2 + "isPassed.\n" + e.toString());
            }
            return calculator.normalizeNumber(divider.toPlainString());
        } else {
            return "0";
        }
    }

    /**
     * Multiplies the displayed price by a quantity from dialog 103 and writes a line such as
     * "1,980 × 3 = " above the result. saveInput then makes the product the new input, so a later
     * non-repeated discount applies to the product rather than to the single price.
     */
    public void applyMultiplier(String quantity) {
        if (calculator.isNumeric(viewBuffer.toString()) && calculator.isNumeric(quantity)) {
            saveUndoState();
            undoButton.setEnabled(true);
            String val = calculate(R.id.button_multiply, viewBuffer.toString(), quantity);
            inputAndOffView.setText(calculator.formatWithSeparators(viewBuffer.toString()) + " × " + quantity + " = ");
            viewBuffer.replace(0, viewBuffer.length(), calculator.normalizeNumber(val));
            mainDisplay.setText(calculator.formatWithSeparators(viewBuffer.toString()));
            // The quantity is put into the history count by multiplying, so repeated quantity
            // entries add up as a product.
            historyNumber = calculate(R.id.button_multiply, quantity, historyNumber);
            saveInput();
            updateAmountDisplay();
        }
    }

    /**
     * Reads the tax and layout settings once at creation and hides views that do not apply. Tax
     * display on (checkbox_01_key) loads the rate, optionally hides the rate button and tax-amount
     * line, and restores the saved tax mode. Tax display off hides every tax view and sets taxRate
     * to "incl" with taxIncluded false.
     */
    public void applyTaxSettings() {
        boolean TaxRateNotNecessary = false;
        boolean tax_incl_pref = false;
        boolean use_default_tax = false;
        tax_incl_pref = getString(R.string.display_tax_including).equals("true");
        use_default_tax = getString(R.string.use_default_tax_rate).equals("true");
        if (settings.getBoolean("checkbox_01_key", tax_incl_pref)) {
            taxRate = settings.getString("textbox_tax", getString(R.string.tax_rate));
            if (settings.getBoolean("checkbox_use_default_tax_rate", use_default_tax)) {
                findViewById(R.id.button_input_tax_rate).setVisibility(View.GONE);
                TaxRateNotNecessary = true;
            }

            //----- taxAmountView
            if (!settings.getBoolean("checkbox_display_tax_amount", false)) {
                findViewById(R.id.tax_amount_view).setVisibility(View.GONE);
            }

            // The stored mode is used only when saving is enabled. A stored false means
            // tax-excluded display, shown by a checked toggle; every other case falls back to
            // tax-included.
            if (settings.getBoolean("checkbox_save_state_tax_mode", false)
                    && !settings.getBoolean("mode_tax_included_is_displayed", true)) {
                taxIncluded = false; //初期値はtrue(税込み)
                taxModeToggle.setChecked(true);
            } else {
                taxIncluded = true;
                taxModeToggle.setChecked(false);
            }
        } else {
            TaxRateNotNecessary = true;
            findViewById(R.id.button_input_tax_rate).setVisibility(View.GONE);
            findViewById(R.id.taxView).setVisibility(View.GONE);
            findViewById(R.id.button_change_taxMode).setVisibility(View.GONE);
            findViewById(R.id.tax_amount_view).setVisibility(View.GONE);
            taxRate = "incl";
            taxIncluded = false;
        }

        updateTaxModeLabel();

        //履歴追加ボタンを非表示
        if (!settings.getBoolean("checkbox_is_history_on", true)) {
            findViewById(R.id.button_add_to_history).setVisibility(View.GONE);
            // The right-side text view is hidden only when history is off and no tax-rate button
            // is visible either.
            if (TaxRateNotNecessary) {
                findViewById(R.id.textviewDisplayRight).setVisibility(View.GONE);
            }
        }
        //オフボタン、入力可能な外税額を表示するテキストビューを非表示
        if (!settings.getBoolean("checkbox_02_key", true)) {
            findViewById(R.id.offText).setVisibility(View.GONE);
            findViewById(R.id.buttonOff_1).setVisibility(View.GONE);
            findViewById(R.id.buttonOff_2).setVisibility(View.GONE);
            findViewById(R.id.buttonOff_3).setVisibility(View.GONE);
            findViewById(R.id.buttonOff_4).setVisibility(View.GONE);
            findViewById(R.id.buttonOff_5).setVisibility(View.GONE);
            findViewById(R.id.inputAndOffview).setVisibility(View.GONE);
        }
    }

    /**
     * Empties the snapshot strings that buttonUndoListener checks, so its guard then finds nothing
     * to restore. toUndoHistoryNumber is not touched here.
     */
    public void clearUndoSnapshot() {
        toUndo = "";
        toUndoInput = "";
        toUndoInputAndOff = "";
        toUndoHistoryTaxRate = "";
        toUndoHistoryProperPrice = "";
        toUndoHistoryOff = "";
    }

    /**
     * Builds the hint text from resources. Non-Japanese locales get one of two extra tax
     * paragraphs, depending on whether tax display is on by default. The dialog's result comes
     * back as request 111.
     */
    public void showHint() {
        String versionInf = "";
        if (getString(R.string.locale).equals("japan")) {
            versionInf = getString(R.string.hint);
        } else {
            if (getString(R.string.display_tax_including).equals("true")) {
                versionInf = getString(R.string.hint) + "\n\n" + getString(R.string.hintAboutTax);
            } else {
                versionInf = getString(R.string.hint) + "\n\n" + getString(R.string.hintAboutTax2);
            }
        }
        new CalcInputDialog.InputDialogBuilder(this)
                .setTitle("Hint")
                .setMessage(versionInf)
                .setRequestCode(111)
                .setNeutralLabel(getString(R.string.main_close))
                .setPositiveLabel(getString(R.string.count_new_version_noti_never))
                .setCancelable2(false)
                .setAppIcon(true)
                .show();
    }

    /**
     * Runs on launch, or after the user returns from the store. The launch counter in countForOpen
     * shows the hint at counts 1, 6, 11 and so on (count % 5 == 1) and is increased by one each
     * launch unless it is -1. countForOpenAfterUpdate controls a one-time update notice: a value
     * of 18 or less, including a missing key, triggers it, and 19 marks it done.
     */
    public void showLaunchPrompts() {
        //アップデートを促す表示とか
        int count = appPreferences.getInt("countForOpen", 1);
        if (count > 2147483600) {
            appPreferences.edit().putInt("countForOpen", 1000000001).apply();//桁を超えないようにリセット
        }
        Logger.print("test!!!!!" + count);

        if (count != -1 && count % 5 == 1) {
            showHint();
        }

        if (count != -1) {
            appPreferences.edit().putInt("countForOpen", count + 1).apply();
        }

        // The first launch marks the update notice as done, so new installs never see it.
        if (count == 1) {
            appPreferences.edit().putInt("countForOpenAfterUpdate", 19).apply();
        }
        if (appPreferences.getInt("countForOpenAfterUpdate", 18) <= 18) {
            long ads_hidden_times = adsPreferences.getLong("ads_hidden_times", 0);
            // The notice is skipped, and marked done, when ads_hidden_times is 0 or below.
            if (ads_hidden_times <= 0) {
                appPreferences.edit().putInt("countForOpenAfterUpdate", 19).apply();
                return;
            }
            new CalcInputDialog.InputDialogBuilder(this)
                    .setTitle(getString(R.string.common_update))
                    .setMessage(getString(R.string.hintAfterUpdate))
                    .setRequestCode(112)
                    .setPositiveLabel(getString(R.string.main_close))
                    .setCancelable2(false)
                    .setAppIcon(true)
                    .show();
            // Stored after the dialog is shown, so the update notice appears only once.
            appPreferences.edit().putInt("countForOpenAfterUpdate", 19).apply();
        }
    }

    /**
     * Starts an asynchronous fetch-and-activate of Remote Config. The completion listener only
     * logs, so newly fetched values take effect for later reads and not for the reads that follow
     * in onCreate.
     */
    public void fetchRemoteConfig() {
        Logger.debug("test", "FetchRemoteConfig");

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            Logger.debug("test", "Suc FetchRemoteConfig");
                        } else {
                            Logger.debug("test", " 失敗FetchRemoteConfig");
                        }
                    }
                });
    }

    /**
     * Applies a fraction such as 0.2 to a base price. The base is the current buffer when repeated
     * discounts are enabled, so discounts stack, or the saved input otherwise, so each discount
     * replaces the previous one. A worked example: 1980 with 0.2 gives 1 − 0.2 = 0.80000, then
     * 1980 × 0.80000 = 1584.00000, which is rounded to pointPosition_off_pref places with the
     * chosen mode.
     */
    public void applyDiscount(String offValue) {
        String temp = "";
        saveUndoState();
        if (settings.getBoolean("checkbox_discount_repeatedly", true)) {
            temp = viewBuffer.toString();
        } else {
            temp = input;
        }
        try {
            if (calculator.isNumeric(temp) && calculator.isNumeric(offValue)) {
                BigDecimal valueBefore = new BigDecimal(temp);
                BigDecimal offValueBig = new BigDecimal(offValue);
                BigDecimal one = new BigDecimal("1");
                BigDecimal zero = new BigDecimal("0");
                // A zero discount just restores the base price, which in non-repeated mode removes
                // any earlier discount.
                if (Double.parseDouble(offValue) == 0) {
                    viewBuffer.replace(0, viewBuffer.length(), temp);
                    mainDisplay.setText(calculator.formatWithSeparators(viewBuffer.toString()));
                } else {
                    BigDecimal valueSub = one.subtract(offValueBig);
                    // The multiplier is cut to 5 decimal places before it is used, so the later
                    // rounding applies to the product only.
                    valueSub = valueSub.setScale(5, BigDecimal.ROUND_DOWN);
                    //--------------数字の丸め処理をユーザーの設定値を取得
                    int offTreat;
                    offTreat = Integer.parseInt(settings.getString("pointTreat_off_pref", "1"));
                    // Same mapping as calculate except that unknown values fall back to DOWN
                    // instead of CEILING.
                    if (offTreat == 1) {
                        offTreat = BigDecimal.ROUND_DOWN;
                    } else if (offTreat == 2) {
                        offTreat = BigDecimal.ROUND_HALF_UP;
                    } else if (offTreat == 3) {
                        offTreat = BigDecimal.ROUND_UP;
                    } else {
                        offTreat = BigDecimal.ROUND_DOWN;
                    }
                    //--------------丸め処理を行う
                    BigDecimal newValue =
                            valueBefore.multiply(valueSub).setScale(Integer.parseInt(settings.getString("pointPosition_off_pref", getString(R.string.pointPosition_off_pref_default))), offTreat);
                    viewBuffer.replace(0, viewBuffer.length(), newValue.toString());
                    mainDisplay.setText(calculator.formatWithSeparators(viewBuffer.toString()));
                }
                // In repeated mode each discount is added to the record with a comma, so 20% and
                // then 10% is stored as "20%,10%". Otherwise the record is replaced by the newest
                // percentage.
                if (settings.getBoolean("checkbox_discount_repeatedly", true) && !historyOff.equals("") && !historyOff.isEmpty()) {
                    historyOff = historyOff + "," + calculator.normalizeNumber(calculate(R.id.button_multiply, offValue, "100")) + "%";
                } else {
                    historyOff = calculator.normalizeNumber(calculate(R.id.button_multiply, offValue, "100")) + "%"; //4,6%
                }
                // updateAmountDisplay must run first, because updateDiscountDisplay reads the
                // converted price it stores in historyInclOrWoTaxPrice.
                updateAmountDisplay();
                updateDiscountDisplay();
            }
        } catch (NumberFormatException e) {
            throw new RuntimeException("Exception_NO_6:" + temp + " and " + offValue + " and " + input + " or the other 2 values isPassed.\n" + e.toString());
        }
    }

    /**
     * Looks up the percentage configured for buttons 1 to 4 (defaults 5, 10, 20 and 30) and passes
     * it to applyDiscount as a fraction, so 20 becomes 0.2. Any other id, including the fifth
     * button, returns without changing anything.
     */
    public void applyOffButton(int id_button_off) {
        String percent = "";
        switch (id_button_off) {
            case R.id.buttonOff_1:
                percent = settings.getString("textbox_off_1", "5");
                break;
            case R.id.buttonOff_2:
                percent = settings.getString("textbox_off_2", "10");
                break;
            case R.id.buttonOff_3:
                percent = settings.getString("textbox_off_3", "20");
                break;
            case R.id.buttonOff_4:
                percent = settings.getString("textbox_off_4", "30");
                break;
            default:
                return;
        }
        applyDiscount(divideValues(percent, "100"));
    }

    /**
     * Optionally clears the history database, then either finishes at once or asks for
     * confirmation with dialog 109, which finishes in onDialogResult. The history is cleared
     * before the confirmation, so cancelling the dialog does not bring it back.
     */
    public boolean handleExit() {
        if (settings.getBoolean("checkbox_key_history_on_exit", false)) {
            DatabaseHelper mHelper = new DatabaseHelper(this);
            mHelper.openDatabase();
            mHelper.deleteAllHistory();
            mHelper.closeDatabase();
        }

        if (settings.getBoolean("exit_dialog_pref", false)) {
            new CalcInputDialog.InputDialogBuilder(this)
                    .setTitle(getString(R.string.exit_dialog_title))
                    .setMessage(getString(R.string.exit_dialog_message))
                    .setRequestCode(109)
                    .setNeutralLabel(getString(R.string.exit_dialog_ok))
                    .setPositiveLabel(getString(R.string.exit_dialog_cancel))
                    .setCancelable2(true)
                    .setAppIcon(false)
                    .show();
        } else {
            finish();
        }
        return true;
    }

    /**
     * Snapshots the buffer, discount line, input, tax rate and history fields. Callers take it
     * before they change the price, so buttonUndoListener can restore the state from just before
     * that change.
     */
    public void saveUndoState() {
        toUndo = viewBuffer.toString();
        toUndoInputAndOff = inputAndOffView.getText().toString();
        toUndoInput = input;
        //----------------------------------------
        toUndoHistoryTaxRate = taxRate;
        toUndoHistoryProperPrice = historyProperPrice;
        toUndoHistoryOff = historyOff;
        toUndoHistoryNumber = historyNumber;
    }

    /**
     * Rebuilds the discount line only when the buffer and input are numeric and a discount has
     * been recorded. Display list value "2", or tax display off, shows the difference in one tax
     * basis. Value "1" with numeric rate and converted price shows the difference in the other
     * basis. Any other value shows no amount. Example: input 1000 and discounted 800 in the direct
     * case give " (-200)".
     */
    public void updateDiscountDisplay() {
        String discountAmountText = "";
        if (calculator.isNumeric(viewBuffer.toString()) && calculator.isNumeric(input) && !historyOff.isEmpty()) {
            BigDecimal discountExcludingTax = new BigDecimal(input);
            BigDecimal discountIncludingTax = new BigDecimal(viewBuffer.toString());
            BigDecimal discountValue;
            if (
                    settings.getString("display_discount_amount_list", "0").equals("2") ||
                            !settings.getBoolean("checkbox_01_key", getString(R.string.display_tax_including).equals("true"))) {
                if (taxIncluded) {   //税込ON
                    discountValue = discountExcludingTax.subtract(discountIncludingTax);
                } else {   //税込OFF
                    // In tax-excluded mode the undiscounted input is first converted with
                    // applyTax(false), so that it can be compared with the stored converted price
                    // of the discounted value.
                    BigDecimal discountExcludingTaxWithTax = new BigDecimal(calculator.applyTax(discountExcludingTax.toPlainString(), taxRate, false));
                    discountValue = discountExcludingTaxWithTax.subtract(new BigDecimal(historyInclOrWoTaxPrice));
                }
                discountAmountText = " (-" + calculator.formatWithSeparators(discountValue.toPlainString()) + ")";
            } else if (settings.getString("display_discount_amount_list", "0").equals("1")
                    && calculator.isNumeric(taxRate)
                    && calculator.isNumeric(historyInclOrWoTaxPrice)) {
                if (taxIncluded) {   //税込ON
                    BigDecimal discountExcludingTaxWithTax = new BigDecimal(calculator.applyTax(discountExcludingTax.toPlainString(), taxRate, true));
                    discountValue = discountExcludingTaxWithTax.subtract(new BigDecimal(historyInclOrWoTaxPrice));
                } else {   //税込OFF
                    discountValue = discountExcludingTax.subtract(discountIncludingTax);
                }
                discountAmountText = " (-" + calculator.formatWithSeparators(discountValue.toPlainString()) + ")";
            } else {
                discountAmountText = "";
            }
            // The line joins the input label, the formatted input, the discount label, the
            // recorded percentages and the optional amount, for example "input 1,000  discount 20%
            // (-200)".
            inputAndOffView.setText(getString(R.string.main_value_input) + calculator.formatWithSeparators(input) + "  " + getString(R.string.main_value_discount) + historyOff + discountAmountText);
        }
    }

    /**
     * Buttons 1 to 4 show their configured percentages. onResume calls this again so that changes
     * made in settings appear when the user comes back.
     */
    public void updateOffButtonLabels() {
        //---------------------オフ(%)ボタンの記号をsettingsの値に応じて変更する-------------------
        offButton1.setText(settings.getString("textbox_off_1", "5") + "%");
        offButton2.setText(settings.getString("textbox_off_2", "10") + "%");
        offButton3.setText(settings.getString("textbox_off_3", "20") + "%");
        offButton4.setText(settings.getString("textbox_off_4", "30") + "%");
    }

    /**
     * Converts the buffer with applyTax, which adds or removes tax depending on taxIncluded, and
     * shows the converted price and the bracketed difference. It also stores historyPrice and
     * historyInclOrWoTaxPrice, which history, clipboard copy and the discount line read. A
     * non-numeric buffer clears both views and both fields.
     */
    public void updateAmountDisplay() {
        String valueWithoutHistItemAndDis = "";
        String taxAmount = "";
        if (calculator.isNumeric(viewBuffer.toString())) {
            taxDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, taxTextSize);
            taxAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, amountTextSize);
            valueWithoutHistItemAndDis = calculator.applyTax(viewBuffer.toString(), taxRate, taxIncluded); //税込価格/税抜価格を返す
            taxDisplay.setText(calculator.formatWithSeparators(String.valueOf(valueWithoutHistItemAndDis))); //税込価格/税抜価格を出力する
            taxAmount = calculator.calculateDifference(viewBuffer.toString(), valueWithoutHistItemAndDis, taxIncluded); //価格差を返す
            // The sign shows the direction: "+" when tax is added and "-" when it is removed, for
            // example "[+198]".
            String sign = taxIncluded ? "+" : "-";
            taxAmountView.setText("[" + sign + calculator.formatWithSeparators(String.valueOf(taxAmount)) + "]");
            historyPrice = viewBuffer.toString(); //割引後の値段（表示価格の受け取り）
            historyInclOrWoTaxPrice = calculator.normalizeNumber(String.valueOf(valueWithoutHistItemAndDis));//税込価格/税抜価格の受け取り
        } else {
            taxAmountView.setText("");
            taxDisplay.setText("");
            historyPrice = "";
            historyInclOrWoTaxPrice = "";
        }
        updateTaxModeLabel();
    }

    /**
     * Updates nothing when tax display is off. The rate appears on the rate button only when the
     * user does not use the default rate, because otherwise applyTaxSettings hides the button.
     */
    public void updateTaxModeLabel() {
        if (settings.getBoolean("checkbox_01_key", getString(R.string.display_tax_including).equals("true"))) {
            if (taxIncluded) {
                taxModeToggle.setText(getString(R.string.main_view_tax));
            } else {
                taxModeToggle.setText(getString(R.string.main_view_wo_tax));
            }
            if (!settings.getBoolean("checkbox_use_default_tax_rate", getString(R.string.use_default_tax_rate).equals("true"))) {
                taxRateButton.setText(getString(R.string.tax) + taxRate + "%");
            }
        }
    }

    /**
     * Picks the banner slot and unit id, then creates and refreshes the banner. The setting "0"
     * lets Remote Config choose: value 1 means top and anything else bottom. "1" forces top, and
     * "2" or any other value gives bottom.
     */
    public void loadAds() {
        //----------------------------広告の表示位置------------------------------------
        int adPosition;
        Logger.print("mFirebaseRemoteConfig --------" + mFirebaseRemoteConfig.getLong("calcforshopping_ads_position_main"));
        if (settings.getString("ads_position_pref", "0").equals("0")) {
            if (mFirebaseRemoteConfig.getLong("calcforshopping_ads_position_main") != 1) {
                adPosition = R.id.ad_view_bottom;
            } else {
                adPosition = R.id.ad_view_top;
            }
        } else if (settings.getString("ads_position_pref", "0").equals("1")) {
            adPosition = R.id.ad_view_top;
        } else if (settings.getString("ads_position_pref", "0").equals("2")) {
            adPosition = R.id.ad_view_bottom;
        } else {
            adPosition = R.id.ad_view_bottom;
        }

        String placementId = mFirebaseRemoteConfig.getString("calcforshopping_ads_unitid_main_r113");
        // A unit id of 10 characters or fewer from Remote Config, including an empty default, is
        // replaced by the unit id bundled in resources.
        if (placementId.length() <= 10) {
            placementId = getString(R.string.banner_ad_unit_id);
        }
        adBanner = new BannerAdManager(this, true, adPosition, placementId, mFirebaseRemoteConfig);
        adBanner.refreshBanner();
    }

    /**
     * The license flag is rewritten on every update. It becomes true only if a paid purchase holds
     * the ad_free_plugin SKU, and a null or empty list clears it. The banner refresh relies on
     * adBanner having been created by loadAds in onCreate.
     */
    private class PurchaseListener implements BillingManager.BillingManagerListener {
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases, int responseCode) {
            boolean adFree = false;

            // An empty or null purchase list leaves adFree false and falls through to clearing the
            // license.
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue; // a pending purchase is not paid yet
                    }
                    // The loop continues over all SKUs even after a match; a match only sets the
                    // flag to true and writes the preference again.
                    List<String> skus = purchase.getSkus();
                    for (String sku : skus) {
                        switch (sku) {
                            case "ad_free_plugin":
                                Logger.debug("gdpr", "You are Premium! Congratulations!!!");
                                adsPreferences.edit().putBoolean("has_ad_free_license", true).apply();
                                adFree = true;
                                break;
                        }
                    }
                }
            }

            // The banner is refreshed here only when the license is cleared. A purchase that
            // grants ad-free status leaves the banner as it is in this method.
            if (!adFree) {
                adsPreferences.edit().putBoolean("has_ad_free_license", false).apply();
                // 広告読み込み
                adBanner.refreshBanner();
            }
        }

        @Override
        public void onBillingSetupFinished() {

        }
    }

    /**
     * Shows the update notice when the remote latest_version is above the fixed threshold 132. The
     * counter in countTargetUpdate goes up on each qualifying launch, and the dialog appears on
     * counts 1, 11, 21 and so on (count % 10 == 1). A remote version at or below the threshold
     * resets the counter to 0, which undoes an earlier "never" (-1).
     */
    public void checkTargetUpdate() {
        //アップデートを促す表示とか
        if (mFirebaseRemoteConfig.getLong("calcforshopping_latest_version") <= 132L) {//アップデートしたら、オフにする処理
            appPreferences.edit().putInt("countTargetUpdate", 0).apply();
        }
        int countTargetForUpdate = appPreferences.getInt("countTargetUpdate", 0);//現在の起動回数を取得
        if (settings.getBoolean("update_check_pref", true)) {
            if (countTargetForUpdate != -1) {
                if (mFirebaseRemoteConfig.getLong("calcforshopping_latest_version") > 132L) {
                    appPreferences.edit().putInt("countTargetUpdate", countTargetForUpdate + 1).apply();//起動回数を+1カウントする（バージョンが更新された場合のみ）
                    countTargetForUpdate = appPreferences.getInt("countTargetUpdate", 0);
                    String message = "";
                    // The remote list is split on commas. An empty string still gives one empty
                    // element, so the loop runs once and the default message is used.
                    String[] strHasBugStrAry = mFirebaseRemoteConfig.getString("calcforshopping_update_target_version")
                            .split(",", 0);
                    for (int i = 0; i < strHasBugStrAry.length; i++) {
                        // Earlier elements that do not match set the default message, and a match
                        // replaces it with the longer message and stops the loop, so a match
                        // anywhere in the list wins.
                        if (strHasBugStrAry[i].equals(String.valueOf(132))) {//分岐してどちらのメッセージを出すか判定
                            message = getString(R.string.count_target_update_message) + "\n\n" + getString(R.string.count_target_has_bug_update_message);
                            break;
                        } else {
                            message = getString(R.string.count_target_update_message);//デフォルトのメッセージ
                        }
                    }
                    if (countTargetForUpdate == 1 || countTargetForUpdate % 10 == 1) {
                        new CalcInputDialog.InputDialogBuilder(this)
                                .setTitle("Hint")
                                .setMessage(message)
                                .setRequestCode(110)
                                .setNeutralLabel(getString(R.string.count_target_update_update_now))
                                .setNegativeLabel(getString(R.string.count_new_version_noti_later))
                                .setPositiveLabel(getString(R.string.count_target_update_update_never))
                                .setCancelable2(false)
                                .setAppIcon(true)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * The activity's calculator field does not exist yet at this point, so a temporary
     * PriceCalculator built on the incoming context supplies the display locale for the wrapped
     * context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 対応する言語設定に変換する
        super.attachBaseContext(LocaleHelper.wrap(newBase, new PriceCalculator(newBase).getDisplayLocale()));
    }

    /**
     * Removes the last typed character and clears the discount, quantity and history record,
     * because the price being edited is no longer the discounted one. A single-character buffer
     * such as "5" becomes empty; saveInput then keeps the old input, and the display is left as it
     * was.
     */
    public void buttonBackSpaceListener(View view) {
        // vibrate
        calculator.vibrate();
        operatorKeyPushed = false;
        mainDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
        pushedOffButton = -1;
        inputAndOffView.setText("");
        historyProperPrice = "";
        historyOff = "";
        historyNumber = "1";
        historyPrice = "";
        historyInclOrWoTaxPrice = "";
        String value = viewBuffer.toString();
        // check if input is number and reflect the change
        if (calculator.isNumeric(viewBuffer.toString())) {
            //valueから末尾の一文字を削除する処理
            viewBuffer.replace(0, viewBuffer.length(), value.substring(0, value.length() - 1));
            saveInput();
            // Integers are reformatted with separators. With a decimal point the display just
            // loses its last character, which keeps the fraction as typed and avoids reformatting.
            if (viewBuffer.toString().indexOf(".") == -1)
                mainDisplay.setText(calculator.formatWithSeparators(viewBuffer.toString()));
            else
                mainDisplay.setText(mainDisplay.getText().toString().substring(0, mainDisplay.getText().toString().length() - 1));
        }
        // Empty, and set again after this step even when the buffer was not numeric.
        historyProperPrice = calculator.normalizeNumber(viewBuffer.toString());
        updateAmountDisplay();
    }

    /**
     * Clears the calculation, the displays and the history record, but first takes an undo
     * snapshot and enables undo, so clear-all can be undone.
     */
    public void buttonCaListener(View view) {//ca押したとき
        // vibrate
        calculator.vibrate();
        // When everything is already empty, nothing happens, so an empty screen never overwrites
        // an existing undo snapshot or enables undo.
        if (textView.getText().toString().equals("") && mainDisplay.getText().toString().equals("") && taxDisplay.getText().toString().equals("") && inputAndOffView.getText().toString().equals("") && result.equals("0") && historyProperPrice.equals("") && historyPrice.equals("")) {
        } else {
            operatorKeyPushed = false;
            mainDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
            taxDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, taxTextSize);
            saveUndoState();
            viewBuffer.delete(0, viewBuffer.length());
            recentOperator = R.id.button_equal;
            result = "0";
            pushedOffButton = -1;
            input = "";
            textView.setText("");
            mainDisplay.setText("");
            taxDisplay.setText("");
            taxAmountView.setText("");
            inputAndOffView.setText("");
            undoButton.setEnabled(true);
            clearButton.setEnabled(true);
            historyProperPrice = "";
            historyOff = "";
            historyNumber = "1";
            historyPrice = "";
            historyInclOrWoTaxPrice = "";
        }
    }

    /**
     * Adds a decimal point unless the buffer is already 30 characters long or already contains
     * one; both limits apply only while typing, not right after an operator. After an operator, or
     * on an empty buffer, input restarts as "0.". The buffer always gets '.', while the display
     * gets the locale separator.
     */
    public void buttonDotListener(View view) {
        // vibrate
        calculator.vibrate();
        Button button = (Button) view;
        String value = viewBuffer.toString();
        mainDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
        pushedOffButton = -1;
        inputAndOffView.setText("");
        if (viewBuffer.length() >= 30 && !operatorKeyPushed) {
        } else if (value.indexOf(".") != -1 && !operatorKeyPushed) {
        } else {
            if (viewBuffer.length() == 0 || operatorKeyPushed) {
                viewBuffer.replace(0, viewBuffer.length(), "0" + ".");
                mainDisplay.setText("0" + calculator.decimalSeparator);
            } else {
                viewBuffer.append(".");
                mainDisplay.append(String.valueOf(calculator.decimalSeparator));
            }
            updateAmountDisplay();
        }
        operatorKeyPushed = false;
        // Any digit-level edit makes the last discount or multiply final, so undo is disabled and
        // the snapshot is dropped.
        undoButton.setEnabled(false);
        clearUndoSnapshot();
        clearButton.setEnabled(true);
        numberButton.setEnabled(true);
        clearAllButton.setEnabled(true);
    }

    /**
     * Runs when the 00 key is labelled ".99". It adds 99 cents: "12" becomes "12.99", "12."
     * becomes "12.99", and an empty buffer or a buffer right after an operator becomes "0.99". If
     * the buffer already has a point, only "99" is appended, so "12.5" becomes "12.599".
     */
    public void buttonNumber00Listener(View view) {
        // vibrate
        calculator.vibrate();
        Button button = (Button) view;
        String value = viewBuffer.toString();
        mainDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
        pushedOffButton = -1;
        inputAndOffView.setText("");
        if (viewBuffer.length() >= 30 && !operatorKeyPushed) {
        } else {
            if (value.indexOf(".") != -1 && !operatorKeyPushed) {
                viewBuffer.append("99");
                mainDisplay.append("99");
            } else {
                if (viewBuffer.length() == 0 || operatorKeyPushed) {
                    viewBuffer.replace(0, viewBuffer.length(), "0" + "." + "99");
                    mainDisplay.setText("0" + calculator.decimalSeparator + "99");
                } else {
                    viewBuffer.append(".99");
                    mainDisplay.append(String.valueOf(calculator.decimalSeparator) + "99");
                }
            }
            saveInput();
            // The typed price is recorded as the undiscounted list price for history.
            historyProperPrice = calculator.normalizeNumber(viewBuffer.toString());
            updateAmountDisplay();
        }
        operatorKeyPushed = false;
        undoButton.setEnabled(false);
        clearUndoSnapshot();
        clearButton.setEnabled(true);
        numberButton.setEnabled(true);
        clearAllButton.setEnabled(true);
    }

    /**
     * Adds the pressed key's label to the buffer, or replaces the buffer with it right after an
     * operator. The 30-character cap blocks typing only while operatorKeyPushed is false.
     */
    public void buttonNumberListener(View view) {
        // vibrate
        calculator.vibrate();
        Button button = (Button) view;
        pushedOffButton = -1;
        inputAndOffView.setText("");
        String value = viewBuffer.toString();
        mainDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
        if (viewBuffer.length() >= 30 && !operatorKeyPushed) {
        } else {
            // After a decimal point, 0 and 00 are appended as typed without normalizeNumber or
            // reformatting, so trailing fraction zeros such as "1.50" stay visible. Input is not
            // updated in that case.
            boolean ignoreingZeroKeyWithPoint = (value.indexOf(".") != -1 &&
                    viewBuffer.length() > 0 && !operatorKeyPushed);
            if (ignoreingZeroKeyWithPoint &&
                    (
                            button.getId() == R.id.button_0 ||
                                    button.getId() == R.id.button_00)) {
                viewBuffer.append(button.getText().toString());
                mainDisplay.append(button.getText().toString());
            } else {
                if (operatorKeyPushed) {
                    viewBuffer.replace(0, viewBuffer.length(), button.getText().toString());
                } else {
                    viewBuffer.append(button.getText().toString());
                }
                // Other digits are normalized and reformatted, so "1234" is shown as "1,234" and
                // input follows the buffer.
                viewBuffer.replace(0, viewBuffer.length(), calculator.normalizeNumber(viewBuffer.toString()));
                mainDisplay.setText(calculator.formatWithSeparators(viewBuffer.toString()));//数字の3桁カンマ区切り処理
                saveInput();
            }
            historyProperPrice = calculator.normalizeNumber(viewBuffer.toString());
            updateAmountDisplay();
        }
        operatorKeyPushed = false;
        undoButton.setEnabled(false);
        clearUndoSnapshot();
        clearButton.setEnabled(true);
        clearAllButton.setEnabled(true);
        numberButton.setEnabled(true);
    }

    /**
     * Handles + − × ÷ and =. Pressing a second arithmetic operator right after another only
     * replaces the pending operator and does not calculate. After "=", or at the start, the buffer
     * becomes the running result. Otherwise the pending operation is carried out: with 100 then +
     * then 50 then =, result is 100 + 50 = 150, which is shown and becomes the buffer.
     */
    public void buttonOperatorListener(View view) {
        // vibrate
        calculator.vibrate();
        Button button = (Button) view;
        mainDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
        if (
                (button.getId() == R.id.button_divide
                        || button.getId() == R.id.button_multiply
                        || button.getId() == R.id.button_add
                        || button.getId() == R.id.button_subtract)
                        && (recentOperator == R.id.button_divide
                        || recentOperator == R.id.button_multiply
                        || recentOperator == R.id.button_add
                        || recentOperator == R.id.button_subtract)
                        && operatorKeyPushed
        ) {
        } else {
            if (calculator.isNumeric(viewBuffer.toString())) {
                if (recentOperator == R.id.button_equal) { //直前が=ボタンのとき
                    result = viewBuffer.toString();
                } else {
                    // previous operation is not "=": get the result and
                    // set it to buffer
                    boolean isDividedByZero = false;
                    //0で割る場合は計算せずにエラー表示にする
                    BigDecimal zeroSearch;
                    try {
                        zeroSearch = new BigDecimal(viewBuffer.toString());
                        // Dividing by zero shows an error instead of calling calculate, clears the
                        // buffer and input, and leaves result at "0".
                        if (recentOperator == R.id.button_divide && zeroSearch.signum() == 0) {
                            isDividedByZero = true;
                            result = "0";
                        } else {
                            historyProperPrice = "";
                            result = calculate(recentOperator, result, viewBuffer.toString());
                            pushedOffButton = -1;
                            inputAndOffView.setText("");
                        }
                    } catch (NumberFormatException e) {
                        throw new RuntimeException("Exception_NO_1:" + viewBuffer.toString() + "isPassed.\n" + e.toString());
                    }
                    if (isDividedByZero) {
                        mainDisplay.setText(getString(R.string.main_divided_by_zero));
                        viewBuffer.delete(0, viewBuffer.length());
                        input = ""; //直前に押した算術演算子用
                    } else {
                        // The buffer is replaced only by a numeric result. calculate returns "0"
                        // for non-numeric operands, so the buffer would become 0 in that case.
                        if (calculator.isNumeric(result)) {
                            viewBuffer.replace(0, viewBuffer.length(), result);
                        }
                        mainDisplay.setText(calculator.formatWithSeparators(viewBuffer.toString()));
                        saveInput();
                        pushedOffButton = -1;
                        inputAndOffView.setText("");
                        updateAmountDisplay();
                    }
                }
            }
        }
        recentOperator = button.getId();
        textView.setText(button.getText());
        // Because operatorKeyPushed is true, the next digit or dot starts a new operand instead of
        // appending.
        operatorKeyPushed = true;
        undoButton.setEnabled(false);
        clearUndoSnapshot();
        // Backspace is disabled after an operator, and the quantity button is disabled too except
        // after "=", so a quantity can only be applied to a finished value.
        clearButton.setEnabled(false);
        clearAllButton.setEnabled(true);
        if (button.getId() != R.id.button_equal) {
            numberButton.setEnabled(false);
        }
    }

    /**
     * Restores the single snapshot when any of its strings is non-empty, then recomputes the tax
     * displays from the restored buffer and tax rate. Undo is disabled afterwards, so only one
     * step can be undone.
     */
    public void buttonUndoListener(View view) {
        // vibrate
        calculator.vibrate();
        Button button = (Button) view;
        operatorKeyPushed = false;
        if (calculator.isNumeric(toUndo) ||
                !toUndoInput.isEmpty() ||
                !toUndoInputAndOff.isEmpty() ||
                !toUndoHistoryTaxRate.isEmpty() ||
                !toUndoHistoryProperPrice.isEmpty()
        ) {
            textView.setText("");
            inputAndOffView.setText("");
            historyOff = toUndoHistoryOff;
            viewBuffer.replace(0, viewBuffer.length(), toUndo);
            input = toUndoInput;
            inputAndOffView.setText(toUndoInputAndOff);
            mainDisplay.setText(calculator.formatWithSeparators(viewBuffer.toString()));
            taxRate = toUndoHistoryTaxRate;
            historyProperPrice = toUndoHistoryProperPrice;
            historyNumber = toUndoHistoryNumber;
            clearUndoSnapshot();
        }
        updateAmountDisplay();
        button.setEnabled(false);
        clearAllButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default preferences are read first, because the theme has to be set before
        // setContentView inflates the layout.
        super.onCreate(savedInstanceState);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        //-------------------テーマを変更-----------------
        if (settings.getString("theme_pref", "5").equals("1")) {
            setTheme(R.style.MyCustomTheme_Default);
        } else if (settings.getString("theme_pref", "5").equals("2")) {
            setTheme(R.style.MyCustomTheme_LightBlue);
        } else if (settings.getString("theme_pref", "5").equals("3")) {
            setTheme(R.style.MyCustomTheme_Black);
        } else if (settings.getString("theme_pref", "5").equals("4")) {
            setTheme(R.style.MyCustomTheme_Blue);
        } else if (settings.getString("theme_pref", "5").equals("5")) {
            setTheme(R.style.MyCustomTheme_DarkGrey);
        } else if (settings.getString("theme_pref", "5").equals("6")) {
            setTheme(R.style.MyCustomTheme_Pink);
        }
        calculator = new PriceCalculator(this);
        Logger.debug("onCreate", "------- 1 -------");
        // The activity's calculator is created before the layout, because later setup steps use
        // its decimal separator and formatting.
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.app_name));
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        Logger.debug("onCreate", "------- 2 -------");
        // まず最初に広告を非表示にする
        findViewById(R.id.ad_view_bottom).setVisibility(View.GONE);
        findViewById(R.id.ad_view_top).setVisibility(View.GONE);
        //-------------オブジェクト生成------------------------------
        textView = (TextView) findViewById(R.id.textview);
        mainDisplay = (FontFitTextView) findViewById(R.id.textview2);
        taxDisplay = (FontFitTextView) findViewById(R.id.taxView);
        taxAmountView = (FontFitTextView) findViewById(R.id.tax_amount_view);
        inputAndOffView = (TextView) findViewById(R.id.inputAndOffview);
        taxModeToggle = (ToggleButton) findViewById(R.id.button_change_taxMode);
        taxModeToggle.setOnClickListener(taxModeListener);

        offButton1 = (Button) findViewById(R.id.buttonOff_1);
        offButton2 = (Button) findViewById(R.id.buttonOff_2);
        offButton3 = (Button) findViewById(R.id.buttonOff_3);
        offButton4 = (Button) findViewById(R.id.buttonOff_4);
        offButton5 = (Button) findViewById(R.id.buttonOff_5); //任意のオフ額
        offButton1.setOnClickListener(offButtonListener);
        offButton2.setOnClickListener(offButtonListener);
        offButton3.setOnClickListener(offButtonListener);
        offButton4.setOnClickListener(offButtonListener);
        // The fifth percentage button opens the free-input discount dialog (request 102) instead
        // of a fixed percentage.
        offButton5.setOnClickListener(discountInputListener);
        viewBuffer = new StringBuilder("");
        viewBuffer.delete(0, viewBuffer.length());

        //--------------リスナ登録------------------------------------------------
        findViewById(R.id.button_1)
                .setOnClickListener(numberListener);
        findViewById(R.id.button_2)
                .setOnClickListener(numberListener);
        findViewById(R.id.button_3)
                .setOnClickListener(numberListener);
        findViewById(R.id.button_4)
                .setOnClickListener(numberListener);
        findViewById(R.id.button_5)
                .setOnClickListener(numberListener);
        findViewById(R.id.button_6)
                .setOnClickListener(numberListener);
        findViewById(R.id.button_7)
                .setOnClickListener(numberListener);
        findViewById(R.id.button_8)
                .setOnClickListener(numberListener);
        findViewById(R.id.button_9)
                .setOnClickListener(numberListener);
        findViewById(R.id.button_0)
                .setOnClickListener(numberListener);
        Button button00 = (Button) findViewById(R.id.button_00);
        button00.setOnClickListener(number00Listener);
        //Settings(Preferences)の値を取得し、"0.99"を表示する
        if (settings.getBoolean("checkbox_00key_dot99", getString(R.string.checkbox_00key_dot99_default_value).equals("true"))) {
            button00.setText(".99");
        }
        dotButton = (Button) findViewById(R.id.button_dot);
        dotButton.setOnClickListener(dotListener);
        findViewById(R.id.button_add)
                .setOnClickListener(operatorListener);
        findViewById(R.id.button_subtract)
                .setOnClickListener(operatorListener);
        findViewById(R.id.button_multiply)
                .setOnClickListener(operatorListener);
        findViewById(R.id.button_divide)
                .setOnClickListener(operatorListener);
        findViewById(R.id.button_equal)
                .setOnClickListener(operatorListener);

        numberButton = (Button) findViewById(R.id.button_number);
        numberButton.setOnClickListener(numberPadListener);

        taxDisplay.setOnClickListener(copyListener);
        mainDisplay.setOnClickListener(copyListener);
        taxAmountView.setOnClickListener(copyListener);

        undoButton = (Button) findViewById(R.id.button_undo);
        undoButton.setOnClickListener(undoListener);
        // A fresh start disables undo. After recreation the undo button keeps whatever state the
        // view system restores.
        if (savedInstanceState == null)
            undoButton.setEnabled(false);
        clearButton = (ImageButton) findViewById(R.id.button_C);
        clearButton.setOnClickListener(backSpaceListener);

        clearAllButton = (Button) findViewById(R.id.button_CA);
        clearAllButton.setOnClickListener(clearAllListener);

        taxRateButton = (Button) findViewById(R.id.button_input_tax_rate);
        taxRateButton.setOnClickListener(taxRateClickListener);
        taxRateButton.setOnLongClickListener(taxRateLongClickListener);

        findViewById(R.id.button_add_to_history).setOnClickListener(addToHistoryListener);


        // The dot key shows the locale's separator, while buttonDotListener still puts '.' into
        // the buffer.
        dotButton.setText(String.valueOf(calculator.decimalSeparator));
//----------------------
        Logger.debug("onCreate", "------- 3 -------");
        appPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        adsPreferences = getSharedPreferences("ads_preferences", Context.MODE_PRIVATE);
        // A billing setup failure is swallowed, so the calculator still starts. mBillingManager
        // then stays null, which onDestroy checks.
        try {
            purchaseListener = new PurchaseListener();
            mBillingManager = new BillingManager(this, purchaseListener);
        } catch (Exception e) {
            // 課金の初期化に失敗しても続行する
        }
        Logger.debug("onCreate", "------- 4 -------");
        // ---------- Firebase Remote Config----------------
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The defaults must be registered before the getLong and getString reads below, which
        // return the currently active values and not the result of the fetch that has just
        // started.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        fetchRemoteConfig();
        // Only these three ad limits are overwritten from Remote Config.
        mAdsMaxClickTimes = mFirebaseRemoteConfig.getLong("all_adsMaxClickTimes");
        mAdsClickCountMinutes = mFirebaseRemoteConfig.getLong("all_adsClickCountMinutes");
        mAdsHiddenMinutes = mFirebaseRemoteConfig.getLong("all_adsHiddenMinutes");
        // loadAds must run after Remote Config is set up, because it reads the ad position and
        // unit id from it.
        loadAds();
        updateOffButtonLabels();
        applyTaxSettings();
        //テキストサイズを設定している
        float main_pref_diff = Float.parseFloat(settings.getString("text_size_main_view_pref", "0"));
        float tax_pref_diff = Float.parseFloat(settings.getString("text_size_tax_view_pref", "0"));
        mainTextSize = mainDisplay.getTextSize() + main_pref_diff;
        taxTextSize = taxDisplay.getTextSize() + tax_pref_diff;
        amountTextSize = taxAmountView.getTextSize();
        mainDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
        taxDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, taxTextSize);
        Logger.debug("onCreate", "------- 6 -------");

        // Runs the launch-time prompts on a fresh start, or when more than 5 seconds have passed
        // since the last pause. Quick recreations such as rotation do not show the rating, update
        // or hint dialogs again.
        if (System.currentTimeMillis() - appPreferences.getLong("last_time_app_pause", 0l) >= 5l * 1000l || savedInstanceState == null) {
            AppRate.with(this)
                    .setInstallDays((int) mFirebaseRemoteConfig.getLong("all_appRateInstallDays"))
                    .setLaunchTimes((int) mFirebaseRemoteConfig.getLong("all_appRateLaunchTimes"))
                    .setRemindInterval((int) mFirebaseRemoteConfig.getLong("all_appRateRemindInterval"))
                    .setShowLaterButton(true)
                    .setDebug(false)
                    .setOnClickButtonListener(new OnClickButtonListener() {
                        @Override
                        public void onClickButton(int which) {
                        }
                    }).monitor();
            AppRate.showRateDialogIfMeetsConditions(this);
            //アップデートを促す表示とか
            checkTargetUpdate();
            // countNewVersionNoti counts launches unless it is -1, which dialog 114 sets when the
            // user answers positive or negative.
            int countNewVersionNoti = appPreferences.getInt("countNewVersionNoti", 1);
            if (countNewVersionNoti != -1) {
                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putInt("countNewVersionNoti", countNewVersionNoti + 1);
                editor.apply();
            }

            showLaunchPrompts();
        }
        // Japanese-locale tax migration. Users with at most 2 launches have both migrations marked
        // done. Otherwise the reduced-rate migration runs first, through dialog 115 or
        // automatically when the default rate was in use, and the 8-to-10 migration (dialog 116)
        // follows on a later launch.
        if (getString(R.string.locale).equals("japan")) { //日本向けの税率設定
            if (appPreferences.getInt("countForOpen", 1) <= 2) { //起動回数が少ない場合
                appPreferences.edit().putBoolean("finish_set_reduced_tax", true).apply();//一応
                appPreferences.edit().putBoolean("finish_set_tax_from8_to10", true).apply();//一応
            } else if (!appPreferences.getBoolean("finish_set_reduced_tax", false)) {
                // A user with a custom rate is asked first. A user on the default rate has
                // switching mode set up straight away, with 10 and 8 as the two rates.
                if (!settings.getBoolean("checkbox_use_default_tax_rate", false)) {
                    new CalcInputDialog.InputDialogBuilder(this)
                            .setTitle("Update")
                            .setMessage(getString(R.string.message_update_reduced_tax_rate))
                            .setRequestCode(115)
                            .setNeutralLabel(getString(R.string.common_active))
                            .setPositiveLabel(getString(R.string.main_close))
                            .setCancelable2(false)
                            .setAppIcon(true)
                            .show();
                } else {
                    settings.edit().putBoolean("checkbox_use_default_tax_rate", false).apply();
                    settings.edit().putBoolean("checkbox_use_tax_switching_mode", true).apply();
                    settings.edit().putString("in_tax_rate_dialog_1", "8").apply();
                    settings.edit().putString("textbox_tax", "10").apply();
                    Toast toast = Toast.makeText(this, R.string.setting_toast, Toast.LENGTH_LONG);
                    toast.show();
                }
                appPreferences.edit().putBoolean("finish_set_reduced_tax", true).apply();
            } else if (!appPreferences.getBoolean("finish_set_tax_from8_to10", false)) {
                new CalcInputDialog.InputDialogBuilder(this)
                        .setTitle("Update")
                        .setMessage(getString(R.string.message_update__tax_rate_10))
                        .setRequestCode(116)
                        .setNeutralLabel(getString(R.string.common_active))
                        .setNegativeLabel(getString(R.string.main_close))
                        .setCancelable2(false)
                        .setAppIcon(true)
                        .show();
                appPreferences.edit().putBoolean("finish_set_tax_from8_to10", true).apply();
            }
        }
        // Turns the old on/off discount-amount setting into the list setting: the flag is cleared
        // and the list is set to "0", which shows no amount.
        if (settings.getBoolean("display_discount_amount", false)) {
            settings.edit().putBoolean("display_discount_amount", false).apply();
            settings.edit().putString("display_discount_amount_list", String.valueOf(0)).apply();
        }
        Logger.debug("onCreate", "------- 7 -------");
    }

    /**
     * Handles the four fixed percentage buttons. It enables undo before applyOffButton takes the
     * snapshot, so the discount can be reversed.
     */
    private class OffButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // vibrate
            calculator.vibrate();

            Button button = (Button) v;
            operatorKeyPushed = false;
            mainDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
            undoButton.setEnabled(true);
            clearAllButton.setEnabled(true);
            pushedOffButton = button.getId();
            applyOffButton(button.getId());
        }
    }//end offButtonListener

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }// end onCreateOptionsMenu

    @Override
    public void onDestroy() {
        // onDestroy does not check adBanner for null; it relies on loadAds having created it in
        // onCreate.
        adBanner.onDestroy();
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        // The calculator's references are released last, because the other clean-up steps above do
        // not use it.
        if (calculator != null) {
            calculator.releaseReferences();
            calculator = null;
        }
        // Stores the current tax mode so applyTaxSettings can restore it on the next launch, but
        // only when the user has turned that option on.
        if (settings.getBoolean("checkbox_save_state_tax_mode", false)) {
            settings.edit().putBoolean("mode_tax_included_is_displayed", taxIncluded).apply();
        }
        super.onDestroy();
    }// end onDestroy()

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through handleExit, which may ask for confirmation. The method returns true
        // for every key code, so all keys are consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
        }

        return true;
    }// end onKeyDown()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.recommended_app:
                Intent intentForExit = new Intent(this, RecommendedAppActivity.class);
                startActivity(intentForExit);
                return true;
            case R.id.action_help:
                // The about dialog uses the info_dialog layout; onDialogResult fills in its
                // version text when it gets the -100 result for request 105.
                new CalcInputDialog.InputDialogBuilder(this)
                        .setTitle(getString(R.string.app_name))
                        .setRequestCode(105)
                        .setPositiveLabel(getString(R.string.main_close))
                        .setCancelable2(true)
                        .setAppIcon(true)
                        .setCustomViewId(R.layout.info_dialog)
                        .show();
                return true;
            case R.id.action_settings:
                Intent intentForSettings = new Intent(this, SettingsActivity.class);
                startActivity(intentForSettings);
                return true;
            case R.id.action_hint:
                showHint();
                return true;
            case R.id.history_menu_delete_all:
                // Asks before deleting history. The confirmed deletion happens in onDialogResult
                // under request 108.
                new CalcInputDialog.InputDialogBuilder(this)
                        .setTitle(getString(R.string.history_dialog_delete_title))
                        .setMessage(getString(R.string.history_dialog_delete_summary))
                        .setRequestCode(108)
                        .setNeutralLabel(getString(R.string.exit_dialog_ok))
                        .setPositiveLabel(getString(R.string.exit_dialog_cancel))
                        .setCancelable2(true)
                        .setAppIcon(false)
                        .show();
                return true;
            case R.id.action_history:
                Intent intentHis = new Intent(this, HistoryActivity.class);
                startActivity(intentHis);
                return true;
            case R.id.action_billing:
                Intent intentd2 = new Intent(this, RemoveAdsActivity.class);
                startActivity(intentd2);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }// end onOptionsItemSelected(MenuItem item)

    @Override
    public void onPause() {
        adBanner.onPause();
        // The pause time lets onCreate tell a quick recreation from a real relaunch using its
        // 5-second window.
        appPreferences.edit().putLong("last_time_app_pause", System.currentTimeMillis()).apply();
        super.onPause();
    }// end onPause()

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // get saved state for undo
        //神経質なので、null程度ならはじきたい
        recentOperator = savedInstanceState.getInt("recentOperator");
        operatorKeyPushed = savedInstanceState.getBoolean("isOperatorKeyPushed");
        result = savedInstanceState.getString("result");
        if (result == null) {
            result = "";
        }
        viewBuffer.replace(0, viewBuffer.length(), savedInstanceState.getString("viewBeforeOpt"));
        input = savedInstanceState.getString("input");
        if (input == null) {
            input = "";
        }
        toUndo = savedInstanceState.getString("toUndo");
        if (toUndo == null) {
            toUndo = "";
        }
        toUndoInput = savedInstanceState.getString("toUndoInput");
        if (toUndoInput == null) {
            toUndoInput = "";
        }
        //----------------------------------------------
        toUndoHistoryTaxRate = savedInstanceState.getString("toUndo_historyTaxRate");
        if (toUndoHistoryTaxRate == null) {
            toUndoHistoryTaxRate = "";
        }
        toUndoHistoryProperPrice = savedInstanceState.getString("toUndo_historyProperPrice");
        if (toUndoHistoryProperPrice == null) {
            toUndoHistoryProperPrice = "";
        }
        toUndoHistoryOff = savedInstanceState.getString("toUndo_historyOff");
        if (toUndoHistoryOff == null) {
            toUndoHistoryOff = "";
        }
        // The undo quantity defaults to "1", matching the starting value of historyNumber.
        toUndoHistoryNumber = savedInstanceState.getString("toUndo_historyNumber", "1");
        pushedOffButton = savedInstanceState.getInt("pushedOffButton");
        isShowFirstLaunchDialog = savedInstanceState.getBoolean("isShowFirstLaunchDialog");
        historyProperPrice = savedInstanceState.getString("historyProperPrice");
        if (historyProperPrice == null) {
            historyProperPrice = "";
        }
        historyOff = savedInstanceState.getString("historyOff");
        if (historyOff == null) {
            historyOff = "";
        }
        historyNumber = savedInstanceState.getString("historyNumber");
        if (historyNumber == null) {
            historyNumber = "";
        }
        historyPrice = savedInstanceState.getString("historyPrice"); //327円(オフ後の値段)
        if (historyPrice == null) {
            historyPrice = "";
        }
        historyInclOrWoTaxPrice = savedInstanceState.getString("historyInclOrWoTaxPrice"); //347円(もしくは330円)税込みの値段,税抜きの値段
        if (historyInclOrWoTaxPrice == null) {
            historyInclOrWoTaxPrice = "";
        }
        taxRate = savedInstanceState.getString("historyTaxRate");
        if (taxRate == null) {
            taxRate = "";
        }
        //----------------------------------------------
        mainDisplay.setText(String.valueOf(calculator.formatWithSeparators(savedInstanceState.getString("viewBeforeOpt"))));
        textView.setText(savedInstanceState.getString("textView"));
        inputAndOffView.setText(savedInstanceState.getString("inputAndOffview"));
        taxIncluded = savedInstanceState.getBoolean("mode_taxIncludedIsDisplayed");
        updateTaxModeLabel();
        // Recomputing here overwrites the restored historyPrice and historyInclOrWoTaxPrice with
        // values taken from the restored buffer, tax rate and mode.
        updateAmountDisplay();
        toUndoInputAndOff = savedInstanceState.getString("toUndo_inputAndOffview");
        if (toUndoInputAndOff == null) {
            toUndoInputAndOff = "";
        }
        if (settings.getBoolean("checkbox_is_history_on", true)) {
            setTitle(calculator.buildActionBarText()); //アプリのタイトルを決定する
        }
    }// end onRestoreInstanceState(Bundle savedInstanceState)

    @Override
    public void onResume() {
        super.onResume();
        adBanner.onResume();
        // Runs the prompts that were put off while the user visited the store from dialog 114.
        if (isShowFirstLaunchDialog) {
            showLaunchPrompts();
            isShowFirstLaunchDialog = false;
        }
        // Settings may have changed while another activity was open, so the percentage labels and
        // title are refreshed.
        updateOffButtonLabels();
        if (settings.getBoolean("checkbox_is_history_on", true)) {
            setTitle(calculator.buildActionBarText()); //アプリのタイトルを決定する
        } else {
            setTitle(getString(R.string.app_name));
        }
    }// end onResume()

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // set state values to save the operation
        outState.putInt("recentOperator", recentOperator);
        outState.putBoolean("isOperatorKeyPushed", operatorKeyPushed);
        outState.putString("result", result);
        outState.putString("viewBeforeOpt", viewBuffer.toString());
        outState.putString("inputAndOffview", inputAndOffView.getText().toString());
        outState.putString("input", input);
        outState.putString("toUndo", toUndo);
        outState.putString("toUndoInput", toUndoInput);
        outState.putString("toUndo_inputAndOffview", toUndoInputAndOff);

        outState.putString("toUndo_historyTaxRate", toUndoHistoryTaxRate);
        outState.putString("toUndo_historyProperPrice", toUndoHistoryProperPrice);
        outState.putString("toUndo_historyOff", toUndoHistoryOff);
        outState.putString("toUndo_historyNumber", toUndoHistoryNumber);

        outState.putInt("pushedOffButton", pushedOffButton);
        outState.putString("textView", textView.getText().toString());

        outState.putString("historyProperPrice", historyProperPrice);
        outState.putString("historyOff", historyOff); //2%
        outState.putString("historyNumber", historyNumber); //1
        outState.putString("historyPrice", historyPrice); //327円(オフ後の値段)
        outState.putString("historyInclOrWoTaxPrice", historyInclOrWoTaxPrice); //347円(もしくは330円)税込みの値段,税抜きの値段
        outState.putString("historyTaxRate", taxRate); //10%
        outState.putBoolean("mode_taxIncludedIsDisplayed", taxIncluded);

        outState.putBoolean("isShowFirstLaunchDialog", isShowFirstLaunchDialog);
    }// end onSaveInstanceState(Bundle outState)

    @Override
    public void onStop() {
        super.onStop();  // Always call the superclass method first
    }

    //------------価格表示をタップして、コピーする処理------------------
    View.OnClickListener copyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String message = "";

            // Tapping a display copies the plain value stored for it: the main display copies
            // historyPrice, the tax display copies the converted price, and the amount line copies
            // a recomputed difference. An empty value returns before the vibration, so nothing
            // happens.
            if (v.getId() == mainDisplay.getId()) {
                message = historyPrice;
            } else if (v.getId() == taxDisplay.getId()) {
                message = historyInclOrWoTaxPrice;
            } else if (v.getId() == taxAmountView.getId()) {
                if (!taxAmountView.getText().toString().isEmpty()) {
                    message = calculator.normalizeNumber(String.valueOf(calculator.calculateDifference(viewBuffer.toString(), historyInclOrWoTaxPrice, taxIncluded)));
                }
            }
            if (message.equals("") || message.isEmpty()) {
                return;
            }

            // vibrate
            calculator.vibrate();

            // The value is copied as plain text labelled "text_data", and a toast shows what was
            // copied.
            ClipData.Item item1 = new ClipData.Item(message);
            String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData cd = new ClipData(
                    new ClipDescription("text_data", clipDescription), item1);
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(cd);
            Toast.makeText(MainActivity.this, getString(R.string.copied_to_clipboard) + " : " + message, Toast.LENGTH_SHORT).show();
        }
    };

    //------------入力したオフ額に基づいてオフ額を変更するリスナ------------------
    View.OnClickListener discountInputListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // vibrate
            calculator.vibrate();

            // The entered percentage comes back through onDialogResult with request 102, where it
            // is divided by 100 and applied as a discount.
            new CalcInputDialog.InputDialogBuilder(MainActivity.this)
                    .setCustomDialogTag("custom_dialog_off")
                    .setTitle(getString(R.string.inputDiscountTitle))
                    .setRequestCode(102)
                    .setPositiveLabel(getString(R.string.main_close))
                    .setCancelable2(true)
                    .show();
        }
    };

    //------------数量を乗算した金額を表示するリスナ------------------
    View.OnClickListener numberPadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // vibrate
            calculator.vibrate();

            // The entered quantity comes back as request 103 and is passed to applyMultiplier.
            new CalcInputDialog.InputDialogBuilder(MainActivity.this)
                    .setCustomDialogTag("custom_dialog_number")
                    .setTitle(getString(R.string.selectNumberTitle))
                    .setRequestCode(103)
                    .setPositiveLabel(getString(R.string.main_close))
                    .setCancelable2(true)
                    .show();
        }
    };

    //------------税率の表記を変更するリスナ------------------
    View.OnClickListener taxRateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // vibrate
            calculator.vibrate();

            // In switching mode a tap toggles between the main rate and the alternate rate: with
            // 10 and 8, a current rate of "10" switches to 8 and anything else switches to 10.
            // Without switching mode the rate input dialog (request 104) opens instead.
            if (settings.getBoolean("checkbox_use_tax_switching_mode", Boolean.valueOf(getString(R.string.checkbox_use_tax_switching_mode)))) {
                if (taxRate.equals(settings.getString("textbox_tax", getString(R.string.tax_rate)))) {
                    applyTaxRate(settings.getString("in_tax_rate_dialog_1", getString(R.string.tax_rate_in_dialog_1)));
                } else {
                    applyTaxRate(settings.getString("textbox_tax", getString(R.string.tax_rate)));
                }
            } else {
                new CalcInputDialog.InputDialogBuilder(MainActivity.this)
                        .setCustomDialogTag("custom_dialog_tax")
                        .setTitle(getString(R.string.inputTaxRateTitle))
                        .setRequestCode(104)
                        .setPositiveLabel(getString(R.string.main_close))
                        .setCancelable2(true)
                        .show();
            }
        }
    };


    /**
     * In switching mode a long press opens the rate input dialog, so any rate can still be
     * entered. It returns true in every case so the long press is never handled as a click as
     * well.
     */
    View.OnLongClickListener taxRateLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (settings.getBoolean("checkbox_use_tax_switching_mode", Boolean.valueOf(getString(R.string.checkbox_use_tax_switching_mode)))) {
                // vibrate
                calculator.vibrate();

                new CalcInputDialog.InputDialogBuilder(MainActivity.this)
                        .setCustomDialogTag("custom_dialog_tax")
                        .setTitle(getString(R.string.inputTaxRateTitle))
                        .setRequestCode(104)
                        .setPositiveLabel(getString(R.string.main_close))
                        .setCancelable2(true)
                        .show();
            }
            return true;
        }
    };

    //------------税込み・税抜き 変更ボタンのリスナ------------------
    View.OnClickListener taxModeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // vibrate
            calculator.vibrate();

            // Flipping the mode changes the direction of applyTax, so the amount display and then
            // the discount line are recomputed in that order.
            taxIncluded = ((taxIncluded) ? false : true);
            updateTaxModeLabel();

            updateAmountDisplay();
            updateDiscountDisplay();
            // The explanatory hint appears on each toggle until the user turns it off with a
            // negative answer to dialog 107.
            if (appPreferences.getBoolean("change_input_tax_mode_dialog", true)) {
                new CalcInputDialog.InputDialogBuilder(MainActivity.this)
                        .setTitle("Hint")
                        .setMessage(getString(R.string.change_input_tax_mode_message))
                        .setRequestCode(107)
                        .setNeutralLabel(getString(R.string.main_close))
                        .setPositiveLabel(getString(R.string.count_new_version_noti_never))
                        .setCancelable2(true)
                        .setAppIcon(true)
                        .show();
            }
        }
    };

    //------------履歴に追加するボタンのリスナ------------------
    View.OnClickListener addToHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is saved unless updateAmountDisplay has stored a numeric price. A missing
            // discount is saved as "0%".
            if (calculator.isNumeric(historyPrice)) {
                if (historyOff.equals("")) {
                    historyOff = "0%";
                }
                String price;
                String includedTaxPrice;
                String taxMode;//税抜きか税込みか
                DatabaseHelper mHelper = new DatabaseHelper(MainActivity.this);
                mHelper.openDatabase();
                // The two price columns swap with the mode. In tax-included mode the typed price
                // goes in the first column and the converted price in the second, with mode
                // "without"; in tax-excluded mode the order is reversed and the mode is "incl".
                if (taxIncluded) {
                    price = historyPrice;//割引された後の値段
                    includedTaxPrice = historyInclOrWoTaxPrice;//税込みまたは税抜きの値段
                    taxMode = "without";
                } else {
                    price = historyInclOrWoTaxPrice;//税込みまたは税抜きの値段
                    includedTaxPrice = historyPrice;//割引された後の値段
                    taxMode = "incl";
                }
                mHelper.insertHistory(historyProperPrice, historyOff, historyNumber, price, includedTaxPrice, taxRate, taxMode);
                mHelper.closeDatabase();
                //-------------------------
                setTitle(calculator.buildActionBarText()); //アプリのタイトルを決定する
                //--------その後のリセット処理-------
                if (settings.getBoolean("checkbox_key_history_clear",true)) {
                    buttonCaListener(v);
                }
                historyProperPrice = "";
                historyOff = "";
                historyNumber = "1";
                historyPrice = "";
                historyInclOrWoTaxPrice = "";
            }
        }
    };


    View.OnClickListener backSpaceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            buttonBackSpaceListener(v);
        }
    };

    View.OnClickListener clearAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            buttonCaListener(v);
        }
    };
    View.OnClickListener undoListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            buttonUndoListener(v);
        }
    };

    /**
     * Reads the ".99" setting on every press. When it is off, 00 is handled as an ordinary key
     * that appends "00".
     */
    View.OnClickListener number00Listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (settings.getBoolean("checkbox_00key_dot99", getString(R.string.checkbox_00key_dot99_default_value).equals("true"))) {
                buttonNumber00Listener(v);
            } else {
                buttonNumberListener(v);
            }
        }
    };

    View.OnClickListener numberListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            buttonNumberListener(v);
        }
    };

    View.OnClickListener dotListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            buttonDotListener(v);
        }
    };

    View.OnClickListener operatorListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            buttonOperatorListener(v);
        }
    };

    /**
     * A single listener instance serves all four fixed percentage buttons; it tells them apart by
     * button id.
     */
    View.OnClickListener offButtonListener = new OffButtonListener();
}//end public class
