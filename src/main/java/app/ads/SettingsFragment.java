/*
 * Runs a settings screen, built from the preferences XML resource, that keeps each preference's
 * summary line showing its current value. onCreate inflates the hierarchy and writes the first
 * summaries: rate text fields get a "%" suffix, list preferences show their entry label, and
 * point-position fields show their raw text. It also attaches a click listener that puts the edit
 * cursor at the end of text fields. While the fragment is resumed, a shared-preferences listener
 * refreshes the summary of the changed key, shows a toast for some keys, and re-evaluates whether
 * the tax-switching checkbox is enabled.
 */
package app.ads;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.prirelix.apps.calcforshopping.R;

public class SettingsFragment extends PreferenceFragment {
	
	/**
	 * Enables the tax-switching-mode checkbox only while the default-tax-rate checkbox is
	 * unchecked; for example, a checked default box makes isChecked() true, so setEnabled(false)
	 * greys out the switching option. It is called once at the end of onCreate and again after
	 * every preference change, so the enabled state follows the checkbox on every path.
	 */
	public void updateTaxSwitching(){
		// Each key must exist in the inflated preferences resource, because findPreference returns
		// null for an unknown key and the calls below would then throw.
		CheckBoxPreference checkBoxDefaultTax = (CheckBoxPreference)findPreference( "checkbox_use_default_tax_rate" );
		CheckBoxPreference checkBoxHistorySum = (CheckBoxPreference)findPreference( "checkbox_key_history_sum" );
		CheckBoxPreference defaultTaxRateMode = (CheckBoxPreference)findPreference( "checkbox_use_tax_switching_mode" );
		
		defaultTaxRateMode.setEnabled( !checkBoxDefaultTax.isChecked() );
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, since those lookups only find preferences that
        // are already in the inflated hierarchy.
        addPreferencesFromResource(R.xml.preferences);
            
		/* ------取引設定項目------ */
		EditTextPreference etTax  = (EditTextPreference)findPreference( "textbox_tax" );
		// The summary is the stored text plus a percent sign, for example "8" becomes "8%"; the
		// change listener rebuilds it the same way so both paths show one format.
		etTax.setSummary( etTax.getText() + "%" );
		// Moves the caret to the end of the field's text when the user taps this preference, so
		// typing extends the current value.
		etTax.setOnPreferenceClickListener( cursorToEndListener );

		EditTextPreference etOff1  = (EditTextPreference)findPreference( "textbox_off_1" );
		etOff1.setSummary( etOff1.getText() + "%" );
		etOff1.setOnPreferenceClickListener( cursorToEndListener );

		EditTextPreference etOff2  = (EditTextPreference)findPreference( "textbox_off_2" );
		etOff2.setSummary( etOff2.getText() + "%" );
		etOff2.setOnPreferenceClickListener( cursorToEndListener );

		EditTextPreference etOff3  = (EditTextPreference)findPreference( "textbox_off_3" );
		etOff3.setSummary( etOff3.getText() + "%" );
		etOff3.setOnPreferenceClickListener( cursorToEndListener );

		EditTextPreference etOff4  = (EditTextPreference)findPreference( "textbox_off_4" );
		etOff4.setSummary( etOff4.getText() + "%" );
		etOff4.setOnPreferenceClickListener( cursorToEndListener );

		EditTextPreference etOff5  = (EditTextPreference)findPreference( "textbox_off_5" );
		etOff5.setSummary( etOff5.getText() + "%" );
		etOff5.setOnPreferenceClickListener( cursorToEndListener );

		EditTextPreference etOff6  = (EditTextPreference)findPreference( "textbox_off_6" );
		etOff6.setSummary( etOff6.getText() + "%" );
		etOff6.setOnPreferenceClickListener( cursorToEndListener );

		EditTextPreference etOff7  = (EditTextPreference)findPreference( "textbox_off_7" );
		etOff7.setSummary( etOff7.getText() + "%" );
		etOff7.setOnPreferenceClickListener( cursorToEndListener );

		EditTextPreference etOff8  = (EditTextPreference)findPreference( "textbox_off_8" );
		etOff8.setSummary( etOff8.getText() + "%" );
		etOff8.setOnPreferenceClickListener( cursorToEndListener );
		
		/* ------表示設定項目------ */
		ListPreference langPreference = (ListPreference)findPreference( "display_language_pref" ); 
		// getEntry returns the human-readable label matching the stored value, not the stored
		// value itself, so the summary reads the same as the list's choices.
		langPreference.setSummary( langPreference.getEntry() );

		ListPreference actionbarSetting = (ListPreference)findPreference( "display_mode_on_actionbar" );
		actionbarSetting.setSummary( actionbarSetting.getEntry() );
		
		ListPreference ThemeSetting = (ListPreference)findPreference( "theme_pref" );
		ThemeSetting.setSummary( ThemeSetting.getEntry() );
		
		ListPreference symbolsTheme = (ListPreference)findPreference( "symbols_pref" );
		symbolsTheme.setSummary( symbolsTheme.getEntry() );
		
		/* ------入力系------ */
		EditTextPreference etPointPosition  = (EditTextPreference)findPreference( "pointPosition_pref" );
		// Point-position fields show their text as is, with no percent suffix, unlike the rate
		// fields above.
		etPointPosition.setSummary( etPointPosition.getText() );
		etPointPosition.setOnPreferenceClickListener( cursorToEndListener );
		
		ListPreference pointTreat = (ListPreference)findPreference( "pointTreat_pref" );
		pointTreat.setSummary( pointTreat.getEntry() );
		
		// The same local variables are reused for each following key pair; each reassignment
		// points at a different preference, so none of the earlier ones is changed.
		etPointPosition  = (EditTextPreference)findPreference( "pointPosition_tax_pref" );
		etPointPosition.setSummary( etPointPosition.getText() );
		etPointPosition.setOnPreferenceClickListener( cursorToEndListener );
		
		pointTreat = (ListPreference)findPreference( "pointTreat_tax_pref" );
		pointTreat.setSummary( pointTreat.getEntry() );
		
		etPointPosition  = (EditTextPreference)findPreference( "pointPosition_without_tax_pref" );
		etPointPosition.setSummary( etPointPosition.getText() );
		etPointPosition.setOnPreferenceClickListener( cursorToEndListener );
		
		pointTreat = (ListPreference)findPreference( "pointTreat_without_tax_pref" );
		pointTreat.setSummary( pointTreat.getEntry() );
		
		etPointPosition  = (EditTextPreference)findPreference( "pointPosition_off_pref" );
		etPointPosition.setSummary( etPointPosition.getText() );
		etPointPosition.setOnPreferenceClickListener( cursorToEndListener );
		
		pointTreat = (ListPreference)findPreference( "pointTreat_off_pref" );
		pointTreat.setSummary( pointTreat.getEntry() );

		/* ------拡張モード系------ */
		//下限金額
		ListPreference listPreference = (ListPreference)findPreference( "display_discount_amount_list" ); 
		listPreference.setSummary( listPreference.getEntry() );
		
		// The five extended-mode rate fields use the same "%" summary format and cursor listener
		// as the tax and discount fields.
		etTax  = (EditTextPreference)findPreference( "in_tax_rate_dialog_1" );
		etTax.setSummary( etTax.getText() + "%" );
		etTax.setOnPreferenceClickListener( cursorToEndListener );
		
		etTax  = (EditTextPreference)findPreference( "in_tax_rate_dialog_2" );
		etTax.setSummary( etTax.getText() + "%" );
		etTax.setOnPreferenceClickListener( cursorToEndListener );
		
		etTax  = (EditTextPreference)findPreference( "in_tax_rate_dialog_3" );
		etTax.setSummary( etTax.getText() + "%" );
		etTax.setOnPreferenceClickListener( cursorToEndListener );
		
		etTax  = (EditTextPreference)findPreference( "in_tax_rate_dialog_4" );
		etTax.setSummary( etTax.getText() + "%" );
		etTax.setOnPreferenceClickListener( cursorToEndListener );
		
		etTax  = (EditTextPreference)findPreference( "in_tax_rate_dialog_5" );
		etTax.setSummary( etTax.getText() + "%" );
		etTax.setOnPreferenceClickListener( cursorToEndListener );
		
		listPreference = (ListPreference)findPreference( "text_size_main_view_pref" ); 
		listPreference.setSummary( listPreference.getEntry() );
		
		listPreference = (ListPreference)findPreference( "text_size_tax_view_pref" ); 
		listPreference.setSummary( listPreference.getEntry() );
		
		listPreference = (ListPreference)findPreference( "ads_position_pref" ); 
		listPreference.setSummary( listPreference.getEntry() );
		
		// Applies the enabled state once at creation, because the change listener only reacts to
		// later edits and is not registered until onResume.
		updateTaxSwitching();
	}
	
	/**
	 * タップしたらカーソルを末尾に移動させるリスナー
	 */
	final Preference.OnPreferenceClickListener cursorToEndListener = new Preference.OnPreferenceClickListener(){
		// Casts to EditTextPreference, so this listener may only be attached to text preferences;
		// any other type would throw ClassCastException.
		@Override
		public boolean onPreferenceClick( Preference preference ){
			// getEditText returns the EditText that the preference's dialog uses, so the selection
			// set here is the one the user sees when editing.
			EditTextPreference etPreference = (EditTextPreference)preference;
			int len = etPreference.getText().length();
			// Setting the selection to the text length puts the caret after the last character;
			// for "10" the length is 2, so the caret sits at index 2.
			etPreference.getEditText().setSelection( len );
			// Returning true reports the click as handled.
			return true;
		}
	};	
	
	/**
	 * Unregistering here pairs with the registration in onResume, so summaries and toasts are only
	 * driven while this screen is in the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		//リスナー解除
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
	}
	
	/**
	 * Registers on the same SharedPreferences the screen writes to, so each committed edit of a
	 * preference shown here triggers preferenceChangeListener.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//リスナー登録
		getPreferenceScreen().getSharedPreferences()
						.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
	}
	
	/*
	 * 設定変更時にサマリを更新し、トースト表示させるリスナー
	 */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = 
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		// Called after the new value is stored, so findPreference(key) reads the updated text or
		// entry. The if/else chain matches at most one key. Keys with no branch, such as the
		// checkboxes, skip the summary step but still reach updateTaxSwitching and the toast check
		// below.
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			 //サマリ変更
			EditTextPreference etPreference;
			//textbox_taxの場合
			if( key.equals( "textbox_tax" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				// Rebuilds the summary exactly as onCreate did, for example a new value of "10"
				// shows "10%".
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			//textbox_off_1の場合
			else if( key.equals( "textbox_off_1" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			//textbox_off_2の場合
			else if( key.equals( "textbox_off_2" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			//textbox_off_3の場合
			else if( key.equals( "textbox_off_3" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			//textbox_off_4の場合
			else if( key.equals( "textbox_off_4" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			//textbox_off_5の場合
			else if( key.equals( "textbox_off_5" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			//textbox_off_6の場合
			else if( key.equals( "textbox_off_6" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			//textbox_off_7の場合
			else if( key.equals( "textbox_off_7" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			//textbox_off_8の場合
			else if( key.equals( "textbox_off_8" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			//表示言語
			else if( key.equals( "display_language_pref" ) ){
				//設定サマリ変更
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
				// Shows the shared setting toast. This chain shows it for the language, theme,
				// symbols, text-size and ads-position keys; the other keys only refresh their
				// summary.
				Toast.makeText( getActivity(), R.string.setting_toast, Toast.LENGTH_LONG ).show();
			}
			//ボタンの表示方法
			else if( key.equals( "display_mode_on_actionbar" ) ){
				ListPreference listPreference = (ListPreference)findPreference( key );
				// Button display mode refreshes its summary without a toast.
				listPreference.setSummary( listPreference.getEntry() );
			}
			//ボタンのテーマ選択
			else if( key.equals( "theme_pref" ) ){
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
				Toast.makeText( getActivity(), R.string.setting_toast, Toast.LENGTH_LONG ).show();
			}
			//記号の色指定
			else if( key.equals( "symbols_pref" ) ){
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
				Toast.makeText( getActivity(), R.string.setting_toast, Toast.LENGTH_LONG ).show();
			}
			//pointPositionの場合
			else if( key.equals( "pointPosition_pref" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				// Point-position summaries stay raw text, matching the format set in onCreate.
				etPreference.setSummary( etPreference.getText() );
			}
			//pointTreatの場合
			else if( key.equals( "pointTreat_pref" ) ){
				//設定サマリ変更
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
			}
			else if( key.equals( "pointPosition_tax_pref" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() );
			}
			else if( key.equals( "pointTreat_tax_pref" ) ){
				//設定サマリ変更
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
			}
			else if( key.equals( "pointPosition_without_tax_pref" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() );
			}
			else if( key.equals( "pointTreat_without_tax_pref" ) ){
				//設定サマリ変更
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
			}
			else if( key.equals( "pointPosition_off_pref" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() );
			}
			else if( key.equals( "pointTreat_off_pref" ) ){
				//設定サマリ変更
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
			}
			//下限金額
			else if( key.equals( "display_discount_amount_list" ) ){
				//設定サマリ変更
				ListPreference listPreference = (ListPreference)findPreference( key );
				// The lower-limit amount list shows its entry label, with no toast.
				listPreference.setSummary( listPreference.getEntry() );
			}
			else if( key.equals( "in_tax_rate_dialog_1" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				// The extended-mode rate fields keep the "%" suffix so their summaries match what
				// onCreate wrote.
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			else if( key.equals( "in_tax_rate_dialog_2" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			else if( key.equals( "in_tax_rate_dialog_3" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			else if( key.equals( "in_tax_rate_dialog_4" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			else if( key.equals( "in_tax_rate_dialog_5" ) ){
				//設定サマリ変更
				etPreference = (EditTextPreference)findPreference( key );
				etPreference.setSummary( etPreference.getText() + "%" );
			}
			else if( key.equals( "text_size_main_view_pref" ) ){
				//設定サマリ変更
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
				// Text-size changes show the same toast as the display settings above.
				Toast.makeText( getActivity(), R.string.setting_toast, Toast.LENGTH_LONG ).show();
			}
			else if( key.equals( "text_size_tax_view_pref" ) ){
				//設定サマリ変更
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
				Toast.makeText( getActivity(), R.string.setting_toast, Toast.LENGTH_LONG ).show();
			}
			else if( key.equals( "ads_position_pref" ) ){
				//設定サマリ変更
				ListPreference listPreference = (ListPreference)findPreference( key );
				listPreference.setSummary( listPreference.getEntry() );
				// Ads position is the last key in the chain; any key not matched by this point
				// changes no summary.
				Toast.makeText( getActivity(), R.string.setting_toast, Toast.LENGTH_LONG ).show();
			}

			// Runs for every changed key, not only the default-tax checkbox; the call only
			// recomputes one enabled flag, and this keeps the switching option in step whichever
			// key changed.
			updateTaxSwitching();

			// This check is separate from the chain above, so a key can be handled twice: for
			// "textbox_tax" the summary becomes, for example, "10%" above and then the toast
			// appears here. Checkbox keys that have no summary to refresh get their toast only
			// from this list.
			if( key.equals( "checkbox_01_key" ) ||
				key.equals( "checkbox_use_default_tax_rate" ) ||
				key.equals( "checkbox_02_key" ) ||
				key.equals( "checkbox_is_history_on" ) ||
				key.equals( "update_check_pref" ) ||
				key.equals( "textbox_tax" ) ||
				key.equals( "checkbox_display_tax_amount" ) ||
				key.equals( "checkbox_key_vibrate_sw" ) ||
				key.equals( "checkbox_00key_dot99" ) ){
				//表示処理
				Toast.makeText( getActivity(), R.string.setting_toast, Toast.LENGTH_LONG ).show();
			}
		}
	};
}
