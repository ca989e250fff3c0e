package com.prirelix.apps.calcforshopping;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ads.DatabaseHelper;
import app.ads.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PriceCalculator {

	Context context;
	SharedPreferences prefs;

	char groupSeparator = ',';
	char decimalSeparator = '.';
	boolean indianGrouping = false;
	boolean vibrateEnabled = false;

	public PriceCalculator(Context context) {

		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Separator style codes: "c" is 1,234.5; "p" is 1.234,5; "s" is "1 234,5"; "q" is 1'234.5;
		// "i" is Indian grouping. Unknown codes keep the field defaults.
		if(prefs.getString("symbols_pref", this.context.getString(R.string.symbols_pref)).equals("c")) {
			groupSeparator = ',';
			decimalSeparator = '.';
		} else if(prefs.getString("symbols_pref", this.context.getString(R.string.symbols_pref)).equals("p")) {
			groupSeparator = '.';
			decimalSeparator = ',';
		} else if(prefs.getString("symbols_pref", this.context.getString(R.string.symbols_pref)).equals("s")) {
			groupSeparator = ' ';
			decimalSeparator = ',';
		} else if(prefs.getString("symbols_pref", this.context.getString(R.string.symbols_pref)).equals("q")) {
			groupSeparator = '\'';
			decimalSeparator = '.';
		} else if(prefs.getString("symbols_pref", this.context.getString(R.string.symbols_pref)).equals("i")) {
			groupSeparator = ',';
			decimalSeparator = '.';
			indianGrouping = true;
		}
		vibrateEnabled = prefs.getBoolean("checkbox_key_vibrate_sw", false);
	}

	/**
	 * 適応型広告（Google AdMob）のサイズを算出
	 *
	 * @return 画面の横幅に合わせた適応型バナーのサイズ。算出できない場合は `AdSize.BANNER`
	 */
	public AdSize computeAdSize() {

		try {
			// このActivtyのウィンドウにあるDisplayを取得する。
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
			// Displayのメトリックを取得する。
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			// 画面の横幅をdp単位で取得する。
			int widthDp = (int) (outMetrics.widthPixels / outMetrics.density);

			// 適用型Google AdMob広告のサイズを計算して返す。
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);
		} catch(Exception e) {

			return AdSize.BANNER;
		}
	}

	/**
	 * 個別値段、まとめ値段、税率、消費税込みフラグから合計を求める。
	 * 
	 * @param `price` strings of `price`（個別値段）
	 * @param isIncludedTax flag of a types of price（`false` is `tax exclueded`→`tax included`、`true` is `tax included`→`tax excluded`）
	 * @param historyWithoutTaxPrice strings of `historyWithoutTaxPrice`（まとめ値段）。
	 * @param historyIncludedTaxPrice strings of `historyIncludedTaxPrice`（まとめ値段）
	 * @param taxRateFromListView strings of `taxRate`（税率）
	 * @param countFromListView strings of `count`（個数）
	 * @return String of `total price`（合計）
	 */
	public String calculateTotal(String price, Boolean isIncludedTax, String historyWithoutTaxPrice, String historyIncludedTaxPrice, String taxRateFromListView, String countFromListView) {

		BigDecimal bd = new BigDecimal(0);
		BigDecimal nonTaxTotal = new BigDecimal(0);
		BigDecimal totalPrice = new BigDecimal(0);
		BigDecimal historyPrice = new BigDecimal(0);

		if(isNumeric(price)) {
			// The count must be a numeric string. A blank or non-numeric count throws
			// NumberFormatException here, because only the price is checked.
			nonTaxTotal = (new BigDecimal(price)).multiply(new BigDecimal(countFromListView));
			historyPrice = new BigDecimal(historyIncludedTaxPrice);
		} else {
			return "0";
		}

		// `消費税込みの値段` を `消費税込みの値段` から求める場合
		if(prefs.getString("display_discount_amount_list", "0").equals("2") || ! prefs.getBoolean("checkbox_01_key", context.getString(R.string.display_tax_including).equals("true"))) {

			if(isIncludedTax) {
				// 消費税抜きの解釈
				bd = nonTaxTotal.subtract(historyPrice);
				Logger.debug("test", "入力値が税込" + bd.toPlainString() + "," + nonTaxTotal.toPlainString() + "," + historyPrice.toPlainString());
			} else {
				// 消費税込みの解釈
				bd = new BigDecimal(applyTax(nonTaxTotal.toPlainString(), taxRateFromListView, false));
				bd = bd.subtract(historyPrice);
				Logger.debug("test", bd.toPlainString() + "," + nonTaxTotal.toPlainString() + "," + historyPrice.toPlainString());
			}
		// `消費税込みの値段` を `消費税抜きの値段`から求める場合
		} else if (prefs.getString("display_discount_amount_list", "0").equals("0") || prefs.getString("display_discount_amount_list", "0").equals("1")) {

			// Checks the rate and historyWithoutTaxPrice, the value parsed next.
			if(isNumeric(taxRateFromListView) && isNumeric(historyWithoutTaxPrice)) {

				BigDecimal historyWithoutTaxPriceBigDecimal = new BigDecimal(historyWithoutTaxPrice);
				if(isIncludedTax) {
					// 消費税抜き
					totalPrice = new BigDecimal(applyTax(nonTaxTotal.toPlainString(), taxRateFromListView, true));
					bd = totalPrice.subtract(historyWithoutTaxPriceBigDecimal);

					Logger.debug("test", bd.toPlainString() + "," + totalPrice.toPlainString() + "," + historyWithoutTaxPriceBigDecimal.toPlainString());
				} else {
					// 消費税込み
					bd = nonTaxTotal.subtract(historyWithoutTaxPriceBigDecimal);

					Logger.debug("test", bd.toPlainString() + "," + nonTaxTotal.toPlainString() + "," + historyPrice.toPlainString());
				}
			} else {
				// 税設定不足、および未設定時
				return "0";
			}
		}

		// Stays 0 when the discount mode is none of "0", "1" or "2" and tax-inclusive display is
		// on.
		return bd.toPlainString();
	}

	/**
	 * 個別値段、まとめ値段、税率、消費税込みフラグから合計を求める。
	 * 
	 * @param `price` strings of `price`（個別値段）
	 * @param taxMode `incl` if the price is `tax exclueded`→`tax included`, otherwise `tax included`→`tax excluded`
	 * @param historyWithoutTaxPrice strings of `historyWithoutTaxPrice`（まとめ値段）。
	 * @param historyIncludedTaxPrice strings of `historyIncludedTaxPrice`（まとめ値段）
	 * @param taxRateFromListView strings of `taxRate`（税率）
	 * @param countFromListView strings of `count`（個数）
	 * @return String of `total price`（合計）
	 */
	public String calculateTotalByTaxMode(String price, String taxMode, String historyWithoutTaxPrice, String historyIncludedTaxPrice, String taxRateFromListView, String countFromListView) {
		// Only "incl" maps to false. Every other tax mode, including null-free unknown values,
		// maps to true.
		return calculateTotal(price, ((taxMode.equals("incl")) ? false : true), historyWithoutTaxPrice, historyIncludedTaxPrice, taxRateFromListView, countFromListView);
	}

	public String applyTax(String nonTaxPrice, String taxRate, Boolean isTax) {

		try{
			if(isNumeric(nonTaxPrice)) {
				int rounding = BigDecimal.ROUND_HALF_UP;
				BigDecimal taxRateByBigDecimal = new BigDecimal("0");
				if(isNumeric(taxRate)) {
					taxRateByBigDecimal = new BigDecimal(taxRate);
				} else if(taxRate.equals("incl")) {
					return nonTaxPrice;
				} else {
					// Any other non-numeric rate, including empty, falls back to the tax rate from
					// preferences, or to the default rate when that setting is empty too.
					String savedRate = prefs.getString("textbox_tax", context.getString(R.string.tax_rate));
					taxRateByBigDecimal = new BigDecimal(isNumeric(savedRate) ? savedRate : context.getString(R.string.tax_rate));
				}

				// `10` percent act as `1.1`
				String multipleStr = taxRateByBigDecimal.divide(new BigDecimal("100"), 10, BigDecimal.ROUND_HALF_UP).add(new BigDecimal("1")).toPlainString();
				int calculateMode;

				BigDecimal nonTaxPriceNumber;
				BigDecimal nonTaxPriceBigDecimal = new BigDecimal(nonTaxPrice);
				BigDecimal taxPriceBigDecimal = new BigDecimal(multipleStr);

				if(isTax) {
					calculateMode = Integer.parseInt(prefs.getString("pointTreat_tax_pref", "1"));

					switch(calculateMode) {
						case 1:
							rounding = BigDecimal.ROUND_DOWN;
							break;
						case 2:
							rounding = BigDecimal.ROUND_HALF_UP;
							break;
						case 3:
							rounding = BigDecimal.ROUND_UP;
							break;
						default:
							rounding = BigDecimal.ROUND_DOWN;
					}

					// Net to gross multiplies by the multiplier, at the scale and rounding from
					// the tax preferences. Rounding down is the default here. Example: 101 at 8%
					// is 109.08, which becomes 109 at scale 0.
					nonTaxPriceNumber = nonTaxPriceBigDecimal.multiply(taxPriceBigDecimal).setScale(Integer.parseInt(prefs.getString("pointPosition_tax_pref", context.getString(R.string.pointPosition_tax_pref_title_default))), rounding);
				} else {

					calculateMode = Integer.parseInt(prefs.getString("pointTreat_without_tax_pref", "3"));
					switch(calculateMode) {
						case 1:
							rounding = BigDecimal.ROUND_DOWN;
							break;
						case 2:
							rounding = BigDecimal.ROUND_HALF_UP;
							break;
						case 3:
							rounding = BigDecimal.ROUND_UP;
							break;
						default:
							rounding = BigDecimal.ROUND_DOWN;
					}

					// Gross to net divides by the multiplier, at the scale and rounding from the
					// "without tax" preferences. Rounding up is the default here. Example: 110 at
					// 10% gives 100.
					nonTaxPriceNumber = nonTaxPriceBigDecimal.divide(taxPriceBigDecimal, Integer.parseInt(prefs.getString("pointPosition_without_tax_pref", context.getString(R.string.pointPosition_tax_pref_title_default))), rounding);
				}

				return nonTaxPriceNumber.toPlainString();
			} else {
				return "0";
			}
		} catch (NumberFormatException  e) {
			// Parse failures here, including a non-integer scale or rounding preference, are
			// turned into an unchecked exception whose message carries the inputs.
			throw new RuntimeException("Exception_NO_8:" + taxRate + " and " + prefs.getString("textbox_tax", context.getString(R.string.tax_rate)) + " and " + nonTaxPrice + "isPassed.\n" + e.toString());
		}
	}


	/**
	 * Builds the text of the sum shown on the Action Bar.
	 *
	 */
	public String buildActionBarText() {

		String actionBarText = "";

		boolean isIncludedTax = context.getString(R.string.display_tax_including).equals("true");

		if(prefs.getString("display_mode_on_actionbar", "3").equals("1")) {
			// display the sum of prices on the Action Bar
			actionBarText = context.getString(R.string.sum_on_actionBar) + " " + formatWithSeparators(normalizeNumber(sumPrices(1)));
		} else if(prefs.getString("display_mode_on_actionbar", "3").equals("2") || ! prefs.getBoolean("checkbox_01_key", isIncludedTax)) {
			actionBarText = context.getString(R.string.sum_on_actionBar) + " " + formatWithSeparators(normalizeNumber(sumPrices(2)));
		} else if(prefs.getString("display_mode_on_actionbar", "3").equals("3")) {
			// display the tax included and the tax excluded sums on the Action Bar
			actionBarText = context.getString(R.string.sum_on_actionBar) + formatWithSeparators(normalizeNumber(sumPrices(2))) + " (" + context.getString(R.string.main_view_wo_tax) + ":" + formatWithSeparators(normalizeNumber(sumPrices(1))) + ")";
		} else{
			actionBarText = "ERROR:2";
		}

		return actionBarText;
	}


	/**
	 * `1` is a sum of `price`
	 * `2` is a sum of tax included prices
	 * Other values return `ERROR:1`.
	 *
	 */
	public String sumPrices(int priceTypeId) {

		String result = "";
		DatabaseHelper helper = new DatabaseHelper(context);
		helper.open();

		if(priceTypeId == 1) {

			Cursor resultSet = helper.queryColumns(new String[]{"price"});

			String price = "";
			try {
				BigDecimal sum = new BigDecimal("0");

				while(resultSet.moveToNext()){

					// Get a price from the cursor.
					price = resultSet.getString(0);

					//
					// Check a price value, when value is string.
					//
					if(isNumeric(price)) {

						BigDecimal num = new BigDecimal(price);
						sum = num.add(sum);

					}
				}

				if(! resultSet.isClosed()) {
					resultSet.close();
				}
				helper.close();
				result = normalizeNumber(sum.toPlainString());
			} catch (NumberFormatException e) {
				throw new RuntimeException("Exception_NO_7-1:" + price + "isPassed.\n" + e.toString());
			}

		} else if(priceTypeId == 2) {

			// Per-rate tax sums are used only when history sums and tax-inclusive display are both
			// on. Otherwise the stored historyIncludedTaxPrice values are added up.
			if (prefs.getBoolean("checkbox_key_history_sum", true) && prefs.getBoolean("checkbox_01_key", context.getString(R.string.display_tax_including).equals("true")) ) {

				BigDecimal finalSum = new BigDecimal("0");

				Cursor resultSet = helper.queryColumns(new String[]{"price", "taxRate"});

				String price = "";

				// Get a unique array of taxes
				List taxrateList = new ArrayList<String>();
				int listCount = 0;

				while(resultSet.moveToNext()){

					// Get a `taxRate` from the cursor.
					String taxRateOnRecordBySql = resultSet.getString(1);

					// If it isn't in the list, list in new.
					if(!taxrateList.contains(taxRateOnRecordBySql) && ( isNumeric(taxRateOnRecordBySql) || taxRateOnRecordBySql.equals("incl") )) {
						taxrateList.add(taxRateOnRecordBySql);
					}

				}

				listCount = 0;
				while (listCount < taxrateList.size()) {

					// Variable to store sum per tax.
					BigDecimal sumPerTaxAmount = new BigDecimal("0");

					try {
						// Second pass, once for each rate: rewind and total the numeric prices
						// with that rate. Tax is then applied once to each subtotal, so rounding
						// happens per rate, not per item.
						resultSet.moveToFirst();

						// The do-while reads a row after moveToFirst without checking it. It runs
						// only when the list is non-empty, which needs at least one row.
						do {

							// 1. get a price from the cursor.
							price = resultSet.getString(0);

							// 2. get a `taxRate` from the cursor.
							String taxRateOnRecordBySql = resultSet.getString(1);

							// 3. check the `taxRate` in the list.
							if(((String)taxrateList.get(listCount)).equals(taxRateOnRecordBySql) && isNumeric(price)) {
								BigDecimal parsed = new BigDecimal(price);
								sumPerTaxAmount = sumPerTaxAmount.add(parsed);
							}

						} while(resultSet.moveToNext());

						//
						// `final sum amount of all taxes`
						// = starting price + each sum amount per tax and tax rate.
						//
						String resultSum = applyTax(sumPerTaxAmount.toPlainString(), (String)taxrateList.get(listCount), true);
						finalSum = finalSum.add(new BigDecimal(resultSum));

					} catch (NumberFormatException e) {
						throw new RuntimeException("Exception_NO_7-2:" + price + "isPassed.\n" + e.toString());
					}

					listCount++;
				}

				if(! resultSet.isClosed()) {
					resultSet.close();
				}
				helper.close();

				result = normalizeNumber(finalSum.toString());

			} else {


				Cursor resultSet = helper.queryColumns(new String[]{"historyIncludedTaxPrice"});

				String historyWithTax = "";
				try {
					BigDecimal sum = new BigDecimal("0");

					while(resultSet.moveToNext()){

						// Get a `historyWithTax` from the cursor.
						historyWithTax = resultSet.getString(0);

						//
						// Check a `historyWithTax` value, when value is string.
						//
						if(isNumeric(historyWithTax)) {

							BigDecimal num = new BigDecimal(historyWithTax);
							sum = num.add(sum);

						}
					}

					if(! resultSet.isClosed()) {
						resultSet.close();
					}

					helper.close();
					result = normalizeNumber(sum.toPlainString());
				} catch (NumberFormatException e) {
					throw new RuntimeException("Exception_NO_7-3:" + historyWithTax + "isPassed.\n" + e.toString());
				}
			}
		} else {
			result = "ERROR:1";
		}

		return result;
	}

	/**
	 * String version of Calculate the diff.
	 * 
	 * @param tp strings of `Total price`（合計）
	 * @param taxPriceText strings of `Tax included price`（消費税込みの値段）
	 * @param isIncludedTax flag of a types of price（`false` is `税抜→税込`、`true`is `税込→税抜`）
	 * @return String of `diffPrice`（差額）
	 */
	public String calculateDifference(String tp, String taxPriceText, Boolean isIncludedTax) {

		BigDecimal bd_diffPrice = new BigDecimal(0);
		BigDecimal bd_taxPrice = new BigDecimal(0);
		String result = "";

		if(isNumeric(tp) && isNumeric(taxPriceText)) {
			bd_diffPrice = new BigDecimal(tp);
		} else {
			return "0";
		}

		bd_taxPrice = new BigDecimal(taxPriceText);

		if(isIncludedTax) {

			bd_diffPrice = bd_taxPrice.subtract(bd_diffPrice);

		} else {

			bd_diffPrice = bd_diffPrice.subtract(bd_taxPrice);

		}

		// The result is always non-negative, so the direction flag only changes the order of the
		// subtraction, not the result.
		bd_diffPrice = bd_diffPrice.abs();

		result = bd_diffPrice.toPlainString();

		return result;
	}

	/**
	 * 1. If the function was passed `null empty`, and, this function will return `false`.
	 * 2. "String" was converted to "BigDecimal", and, if it were a success, this function will return `true`.
	 * 無限小数が入ってきてもBigDecimalであれば対応ができるようになった。
	 *
	 * @param str 文字列
	 * @return `false` if `null empty` or not a number, otherwise `true`
	 */
	public boolean isNumeric(String str) {

		if (str == null || str.length() <= 0) {
			return false;
		}

		try {

			new BigDecimal(str);

			return true;

		} catch (NumberFormatException e) {
			return false;
		}

	}

	/**
	 * 広告のクリック回数から、広告の表示を許可するかを返す。
	 * 上限回数に達していても、最後のクリックから指定の分数が経過していればクリック回数をリセットする。
	 *
	 * @param MIN_INTERVAL_MINUTES リセットまでに必要な経過時間（分）
	 * @param MAX_CLICK_COUNT 許可するクリック回数の上限
	 * @return 許可するなら `true`
	 */
	public boolean isAdAllowed(long MIN_INTERVAL_MINUTES, long MAX_CLICK_COUNT){

		SharedPreferences sp = context.getSharedPreferences("ads_preferences", context.MODE_PRIVATE);

		long currentTime = System.currentTimeMillis();		// 現在時刻を取得
		long lastClickTime = sp.getLong("ads_last_clicked_time", 0);  // 最後にクリックされた時間を取得
		int clickCount = sp.getInt("ads_clicked_count", 0);	// クリックされた回数を取得

		// Integer division floors to whole minutes. A last click time of 0 makes the elapsed time
		// very large, so a reset is allowed.
		long elapsedTimeInMinutes = (currentTime - lastClickTime) / 1000 / 60;  // ミリ秒から分に変換

		// The count resets only when the cap has been reached and the interval has passed. Below
		// the cap nothing is written.
		if(clickCount >= MAX_CLICK_COUNT && elapsedTimeInMinutes >= MIN_INTERVAL_MINUTES){
			sp.edit().putInt("ads_clicked_count", 0).apply();  // クリック回数をリセット
		}

		//
		// ・指定の時間が経過しておらず、上限回数以上クリックされていれば「不許可」
		// ・指定の時間が経過していればリセットをして許可
		//
		clickCount = sp.getInt("ads_clicked_count", 0);	// 改めてクリックされた回数を取得
		return clickCount < MAX_CLICK_COUNT;
	}

	/**
	 * handle reference memory of Activity.
	 * About all the methods in this file may be to be a victim of memory leak.
	 *
	 */
	public void releaseReferences() {
		// After this call every method that uses context or prefs throws NullPointerException.
		if(context != null) context = null;
		if(prefs != null) prefs = null;
	}

	/**
	 * String version of Format with comma symbolsation.
	 *
	 * @param src strings of `total price`（合計）
	 * @return String of `buffer` (will be inserted comma and used accoding user choice)
	 */
	public String formatWithSeparators(String src) {

		try{

			// 配列を用意
			String[] fracArray;

			// ## 1. 数値ではない場合を弾くようにして `src` を加工しないようにする。
			if(!isNumeric(src)) {
				return "";
			}

			// ## 2. 負号の判定用。
			BigDecimal bd = new BigDecimal(src);

			// ## 3. 小数点で分割を行う
			fracArray = src.split("[.]");

			StringBuilder buf = new StringBuilder(src.length());

			if (fracArray.length > 0) {

				if(!fracArray[0].isEmpty()) {

					// 整数部分 => 走査（スキャン）用の文字配列
					char[] ftmp = fracArray[0].toCharArray();

					// 負号（`-`）への対応。
					boolean isMinus = -1 == bd.signum();

					// 負号（`-`）は区切りの対象にしない。
					int startPos = isMinus ? 1 : 0;

					// 下の桁から数えた桁数
					int digitCount = 1;

					// インド式で最初の3桁の区切りを入れたかどうか
					boolean isFirstGroupDone = false;

					// 下の桁から走査して区切りを入れる。
					for(int pos = ftmp.length - 1; startPos <= pos; pos--) {

						buf.append(ftmp[pos]);

						if(prefs.getString("symbols_pref", context.getString(R.string.symbols_pref)).equals("i")) {
							// インド式：最初は3桁、以降は2桁ごとに区切る。
							if(!isFirstGroupDone) {
								if(0 == (digitCount % 3)) {
									buf.append(groupSeparator);
									isFirstGroupDone = true;
								}
							} else if(0 == (digitCount % 2) - 1) {
								buf.append(groupSeparator);
							}
						} else if(0 == (digitCount % 3)) {
							buf.append(groupSeparator);
						}

						digitCount++;
					}

					// 最後に挿入されてしまった `,` を消す。
					if(0 < buf.length() && groupSeparator == buf.charAt(buf.length() - 1)) {
						buf.setLength(buf.length() - 1);
					}

					if(isMinus) {
						buf.append("-");	// stringBuilder用の方
					}

					// Digits, separators and the sign were appended least significant first, so
					// reversing gives the normal order with the minus sign in front.
					buf.reverse();

				}

				// 小数点以下があるなら
				if(1 < fracArray.length) {

					if(!fracArray[1].isEmpty()) {

						// bufに小数点のセパレータを入れてあげる。
						buf.append(decimalSeparator);

						int offset_frac_2 = 0;
						// 小数点以下 => 走査（スキャン）用の文字配列
						char[] ftmp = fracArray[1].toCharArray();
						while(offset_frac_2 < ftmp.length ){
							buf.append(ftmp[offset_frac_2]);

							offset_frac_2++;
						}

						// 最後に挿入されてしまった `,` を消す。
						if(0 < buf.length() && groupSeparator == buf.charAt(buf.length() - 1)) {
							buf.setLength(buf.length() - 1);
						}
					}
				}

				return buf.toString();

			}

			return "";

		} catch (NumberFormatException e) {
			throw new RuntimeException("Exception_NO_10:" + src + "isPassed.\n" + e.toString());
		}

	}

	// 小数部分の末尾の`0`（ゼロ）の削除
	// s1 = "3.456000"  → "3.456"
	public String normalizeNumber(String s) {

		try {

			if(isNumeric(s)) {

				BigDecimal value = new BigDecimal(s);
				// Any zero, such as "0.000", returns "0". stripTrailingZeros on a zero value may
				// keep an odd scale on some Java versions.
				if (value.signum() == 0) {
					return "0";   // Don't want 0.000
				}
				// Plain output avoids exponents such as 1E+3 that stripTrailingZeros can leave.
				// The formatter splits only on '.'.
				return value.stripTrailingZeros().toPlainString();

			} else {
				return "";
			}
		} catch (NumberFormatException e) {
			throw new RuntimeException("Exception_NO_9:" + s + "isPassed.\n" + e.toString());
		}

	}

	public void loadBannerAd(FirebaseRemoteConfig mFirebaseRemoteConfig, int id, AdView mAdView) {

		SharedPreferences sp = context.getSharedPreferences("ads_preferences", context.MODE_PRIVATE);
		boolean hasFreePermission= sp.getBoolean("has_ad_free_license", false);

		boolean isDisplayBanner = false;

		 if(!hasFreePermission) {

             Logger.info("mFirebaseRemoteConfig --------" + mFirebaseRemoteConfig.getLong("calcforshopping_ads_position_history"));

             // 広告の表示非表示
             if (prefs.getString("ads_position_pref", "0").equals("0")) {

				 // Position "0" shows the banner only when the remote config value is exactly 1.
				 // Otherwise the container is hidden.
				 if(mFirebaseRemoteConfig.getLong("calcforshopping_ads_position_history") ==1){
					 isDisplayBanner = true;
				 } else {
					 try {
						 FrameLayout layout_ad = ((FrameLayout) ((Activity) context).findViewById(id));
						 layout_ad.setVisibility(View.GONE);

					 } catch (Exception e) {
					 }
				 }

            }else if (prefs.getString("ads_position_pref", "0").equals("1")) {

				 isDisplayBanner = true;
            }else {

                try {
                	FrameLayout layout_ad = ((FrameLayout) ((Activity) context).findViewById(id));
					layout_ad.setVisibility(View.GONE);

                } catch (Exception e) {
                }

            }
		}else {

               try {
                   FrameLayout layout_ad = ((FrameLayout) ((Activity) context).findViewById(id));
                   layout_ad.setVisibility(View.GONE);

               } catch (Exception e) {
               }

        }

		if (isDisplayBanner) {
			FrameLayout layout_ad;

			// 1. If you'll use adapted banner ads, you must calculate an size.
			AdSize adSize;

			// リモートコンフィグの設定に従ってサイズを決める
			if (mFirebaseRemoteConfig.getLong("all_ads_is_adaptive_banners") == 1) {
				adSize = computeAdSize();

			} else if (mFirebaseRemoteConfig.getLong("all_ads_is_adaptive_banners") == 2) {
				adSize = AdSize.SMART_BANNER;

			} else if (mFirebaseRemoteConfig.getLong("all_ads_is_adaptive_banners") == 3) {
				adSize = AdSize.LARGE_BANNER;

			} else if (mFirebaseRemoteConfig.getLong("all_ads_is_adaptive_banners") == 4) {
				adSize = AdSize.BANNER;

			} else {
				adSize = computeAdSize();
			}

			mAdView.setAdSize(adSize);

			try {
				layout_ad = ((FrameLayout) ((Activity) context).findViewById(id));
				// Adding the same AdView to a container twice throws, and the catch leaves the
				// banner unshown.
				layout_ad.addView(mAdView);
			} catch (Exception e) {
			}
		}

	}

	/** The MyCustomTheme style that theme_pref ("1".."6", default "5") picks. */
	public int getThemeResId() {
		int[] themes = {R.style.MyCustomTheme_Default, R.style.MyCustomTheme_LightBlue, R.style.MyCustomTheme_Black,
				R.style.MyCustomTheme_Blue, R.style.MyCustomTheme_DarkGrey, R.style.MyCustomTheme_Pink};
		int index = "123456".indexOf(prefs.getString("theme_pref", "5"));
		return themes[index < 0 ? 4 : index];
	}

	public Locale getDisplayLocale() {
		Locale locale = Resources.getSystem().getConfiguration().locale;

		// Preference "1" forces US formatting. Any other value follows the system locale, not the
		// app's context.
		if(prefs.getString("display_language_pref", "0").equals("1")) {
			locale = Locale.US;
		}

		return locale;
	}

	public void vibrate() {
		try {

			if(vibrateEnabled) {
				Vibrator vibration = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);

				// 55ミリ秒振動させる
				vibration.vibrate(55);

			}
		} catch (Exception e) {
		}
	}

}
