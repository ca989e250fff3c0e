/*
 * Shows a numeric-entry or message dialog and hands what the user picks back to a DialogCallback,
 * which is either the target fragment or the host activity. InputDialogBuilder packs every option
 * into an arguments Bundle and shows a new CalcInputDialog. onCreateDialog reads that Bundle back
 * and builds an AlertDialog. When a custom dialog tag is set, it passes the builder to
 * createCustomDialog, which inflates a keypad layout and wires its buttons to the shared
 * inputField. Results go out through onDialogResult and cancels through onDialogCancelled, each
 * with the fragment tag, the request code and the optional params Bundle; onDetach clears the
 * listener and the field.
 */
package com.prirelix.apps.calcforshopping;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class CalcInputDialog extends DialogFragment {

    /**
     * Set on attach from the target fragment or the activity, and cleared in onDetach; each
     * callback site checks it for null, so events after detach are dropped.
     */
    private DialogCallback listener;

    /**
     * Holds the EditText of whichever custom layout createCustomDialog inflated; every keypad,
     * preset and editor listener reads or writes this one field.
     */
    EditText inputField = null;

    /**
     * The builder stores request_code in the arguments only when there is no target fragment, so
     * that value wins; otherwise the code given to setTargetFragment is returned.
     */
    private int getRequestCode() {
        if (getArguments().containsKey("request_code")) {
            return getArguments().getInt("request_code");
        }
        return getTargetRequestCode();
    }

    /**
     * The target fragment is cast without an instanceof check, so it must implement
     * DialogCallback; with no target, an activity that is missing or does not implement it makes
     * this throw IllegalStateException.
     */
    private void attachListener(Context context) {
        Object fragment = getTargetFragment();
        if (fragment == null) {
            fragment = getActivity();
            if (fragment == null || !(fragment instanceof CalcInputDialog.DialogCallback)) {
                throw new IllegalStateException();
            }
        }
        listener = (DialogCallback) fragment;
    }

    /**
     * Empty text sends nothing, yet the callers still dismiss, so OK on an empty field just closes
     * the dialog. The result Bundle carries BUTTON_POSITIVE under result_bundle and the typed text
     * under callback_dialog_with_keyboard.
     */
    public void submitInput() {
        if (!(inputField.getText().toString().equals(""))){
            if (listener != null) {
                Bundle result = new Bundle();
                result.putInt("result_bundle", DialogInterface.BUTTON_POSITIVE);
                result.putString("callback_dialog_with_keyboard", inputField.getText().toString());
                listener.onDialogResult(getTag(), getRequestCode(), result, getDialog(), getArguments().getBundle("params"));
            }
        }
    }

    /**
     * Tag picks one of three layouts (discount, plain number, tax rate), and each assigns
     * inputField. The layouts must share the ten-key ids, because the digit, backspace, clear and
     * OK buttons are then looked up in whichever view was inflated.
     */
    public Dialog createCustomDialog(AlertDialog.Builder builder, String Tag) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // Used here only for the vibrate() call that each key press makes as feedback.
        final PriceCalculator calculator = new PriceCalculator(getActivity().getApplicationContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View content = null;

        // Set listener
        final View.OnClickListener digitButListener = new View.OnClickListener() {
            // Appends the pressed button's own label, so a key whose label is "00" inserts two
            // zeros and the dot key inserts its label text.
            @Override
            public void onClick(View v) {
                calculator.vibrate();
                Button button = (Button) v;
                CharSequence val = button.getText();
                inputField.append(val);
            }
        };
        // Clears the whole field without submitting.
        final View.OnClickListener clearButListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculator.vibrate();
                inputField.setText("");
            }
        };
        // Removes the last character and puts the cursor at the new end, so "123" becomes "12"
        // with the selection at 2. An empty field is left as is, which avoids substring(0, -1).
        final View.OnClickListener backspaceButListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculator.vibrate();
                if (inputField.length() > 0) {
                    String field = inputField.getText().toString();
                    inputField.setText(field.substring(0, field.length() - 1));
                    inputField.setSelection(field.length() - 1);
                }
            }
        };
        // Shared by the layout's OK button and the ten-key OK; it submits and then dismisses.
        final View.OnClickListener okButListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculator.vibrate();
                submitInput();
                dismiss();
            }
        };

        // Discount dialog: four preset percentage buttons plus the ten-key with "00" and dot keys.
        if (Tag.equals("custom_dialog_off")) {  // Indirect input dialog
            content = inflater.inflate(R.layout.off_etc_dialog, null);
            inputField = (EditText) content.findViewById(R.id.editText_dialog_off_input);


            // +Set button listener
            Button button_dialog_off_1 = (Button) content.findViewById(R.id.button_dialog_off_1);
            Button button_dialog_off_2 = (Button) content.findViewById(R.id.button_dialog_off_2);
            Button button_dialog_off_3 = (Button) content.findViewById(R.id.button_dialog_off_3);
            Button button_dialog_off_4 = (Button) content.findViewById(R.id.button_dialog_off_4);
            Button button_dialog_off_input = (Button) content.findViewById(R.id.button_dialog_off_input);

            // Each preset copies its stored percentage into the field and submits at once, so one
            // tap both picks the value and closes the dialog.
            final View.OnClickListener offButListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calculator.vibrate();
                    Button button = (Button) v;

                    // Stays empty for an id that matches no preset, and submitInput then sends
                    // nothing.
                    String percentOfDiscount = "";
                    if (button.getId() == R.id.button_dialog_off_1) {
                        // Falls back to 40, 50, 60 and 70 for the four presets when the preference
                        // is absent; the labels set below read the same keys and defaults, so a
                        // label and the value it sends match.
                        percentOfDiscount = pref.getString("textbox_off_5", "40");

                    } else if (button.getId() == R.id.button_dialog_off_2) {
                        percentOfDiscount = pref.getString("textbox_off_6", "50");

                    } else if (button.getId() == R.id.button_dialog_off_3) {
                        percentOfDiscount = pref.getString("textbox_off_7", "60");

                    } else if (button.getId() == R.id.button_dialog_off_4) {
                        percentOfDiscount = pref.getString("textbox_off_8", "70");

                    }
                    // Replaces any digits already typed instead of appending to them.
                    inputField.setText(percentOfDiscount);

                    // アプリ内キーボードではなくスマホで立ち上がってしまったキーボードを下す
                    try {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(v.getWindowToken(), 0);
                    } catch (Exception e) {
                        // nop
                    }

                    // Runs after the system keyboard is hidden, so the keyboard is not left over
                    // the screen once the dialog closes.
                    submitInput();
                    dismiss();
                }
            };
            button_dialog_off_1.setOnClickListener(offButListener);
            button_dialog_off_2.setOnClickListener(offButListener);
            button_dialog_off_3.setOnClickListener(offButListener);
            button_dialog_off_4.setOnClickListener(offButListener);
            button_dialog_off_input.setOnClickListener(okButListener);
            // -Set button listener

            // +10-Key listener
            content.findViewById(R.id.dialog_button_00).setOnClickListener(digitButListener);
            content.findViewById(R.id.dialog_button_dot).setOnClickListener(digitButListener);
            // -10-Key listener

            button_dialog_off_1.setText(
                    pref.getString("textbox_off_5", "40") + "%"
            );
            // Labels show the preference value with a "%" suffix, for example "50%" when
            // textbox_off_6 is unset.
            button_dialog_off_2.setText(
                    pref.getString("textbox_off_6", "50") + "%"
            );
            button_dialog_off_3.setText(
                    pref.getString("textbox_off_7", "60") + "%"
            );
            button_dialog_off_4.setText(
                    pref.getString("textbox_off_8", "70") + "%"
            );

        } else if (Tag.equals("custom_dialog_number")) {
            // 数値入力ダイアログの場合
            content = inflater.inflate(R.layout.number_dialog, null);
            // Number dialog: only the OK button and the "00" key beyond the common ten-key.
            inputField = (EditText) content.findViewById(R.id.editText_num_input);

            // + Set button listener
            content.findViewById(R.id.button_num_input).setOnClickListener(okButListener);
            // - Set button listener

            // + 10-Key listener
            content.findViewById(R.id.dialog_button_00).setOnClickListener(digitButListener);
            // - 10-Key listener

        } else if (Tag.equals("custom_dialog_tax")) {
            // 消費税率
            content = inflater.inflate(R.layout.tax_rate_dialog, null);
            // Tax dialog: one button for the current rate and five preset rates, each read from
            // preferences with a string resource as fallback.
            inputField = (EditText) content.findViewById(R.id.editText_tax_rate_input);

            // Get temporary tax rate from shared preferences
            final String just_now_tax_rate = pref.getString("textbox_tax", getString(R.string.tax_rate));
            // The preset values are read once here and captured by the listener, so preference
            // changes made while the dialog is open are not seen.
            final String in_tax_rate_dialog_1 = pref.getString("in_tax_rate_dialog_1", getString(R.string.tax_rate_in_dialog_1));
            final String in_tax_rate_dialog_2 = pref.getString("in_tax_rate_dialog_2", getString(R.string.tax_rate_in_dialog_2));
            final String in_tax_rate_dialog_3 = pref.getString("in_tax_rate_dialog_3", getString(R.string.tax_rate_in_dialog_3));
            final String in_tax_rate_dialog_4 = pref.getString("in_tax_rate_dialog_4", getString(R.string.tax_rate_in_dialog_4));
            final String in_tax_rate_dialog_5 = pref.getString("in_tax_rate_dialog_5", getString(R.string.tax_rate_in_dialog_5));

            // + Set button listener
            Button button_tax1 = (Button) content.findViewById(R.id.button_dialog_use_default_tax_rate);
            // The six buttons map in order to the current rate and presets 1 to 5, matching the
            // switch cases below.
            Button button_tax2 = (Button) content.findViewById(R.id.button_dialog_use_1_tax_rate);
            Button button_tax3 = (Button) content.findViewById(R.id.button_dialog_use_2_tax_rate);
            Button button_tax4 = (Button) content.findViewById(R.id.button_dialog_use_3_tax_rate);
            Button button_tax5 = (Button) content.findViewById(R.id.button_dialog_use_4_tax_rate);
            Button button_tax6 = (Button) content.findViewById(R.id.button_dialog_use_5_tax_rate);


            // Works like the discount presets: the chosen rate overwrites the field and is
            // submitted straight away.
            final View.OnClickListener taxButListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calculator.vibrate();
                    String invoked_tax = "";
                    switch (v.getId()) {
                        case R.id.button_dialog_use_default_tax_rate:  // button_tax1
                            invoked_tax = just_now_tax_rate;
                            break;
                        case R.id.button_dialog_use_1_tax_rate:  // button_tax2
                            invoked_tax = in_tax_rate_dialog_1;
                            break;
                        case R.id.button_dialog_use_2_tax_rate:  // button_tax3
                            invoked_tax = in_tax_rate_dialog_2;
                            break;
                        case R.id.button_dialog_use_3_tax_rate:  // button_tax4
                            invoked_tax = in_tax_rate_dialog_3;
                            break;
                        case R.id.button_dialog_use_4_tax_rate:  // button_tax5
                            invoked_tax = in_tax_rate_dialog_4;
                            break;
                        case R.id.button_dialog_use_5_tax_rate:  // button_tax6
                            invoked_tax = in_tax_rate_dialog_5;
                            break;
                        default:
                            invoked_tax = "";
                            break;
                    }
                    // The default case leaves the field empty, which makes submitInput send
                    // nothing.
                    inputField.setText(invoked_tax);
                    submitInput();
                    dismiss();
                }
            };
            button_tax1.setOnClickListener(taxButListener);
            button_tax2.setOnClickListener(taxButListener);
            button_tax3.setOnClickListener(taxButListener);
            button_tax4.setOnClickListener(taxButListener);
            button_tax5.setOnClickListener(taxButListener);
            button_tax6.setOnClickListener(taxButListener);
            // - Set button listener

            // + 10-Key listener
            content.findViewById(R.id.dialog_button_00).setOnClickListener(digitButListener);
            // The tax layout adds the dot key, so rates with decimals can be typed.
            content.findViewById(R.id.dialog_button_dot).setOnClickListener(digitButListener);
            // - 10-Key listener

            // Add each tax rate to TextView
            button_tax1.setText(getString(R.string.dialog_tax_rate_set_default) + "(" + just_now_tax_rate + "%)");
            button_tax2.setText(in_tax_rate_dialog_1 + "%");
            button_tax3.setText(in_tax_rate_dialog_2 + "%");
            button_tax4.setText(in_tax_rate_dialog_3 + "%");
            button_tax5.setText(in_tax_rate_dialog_4 + "%");
            button_tax6.setText(in_tax_rate_dialog_5 + "%");

            // +Set button listener
            content.findViewById(R.id.button_tax_rate_input).setOnClickListener(okButListener);

        } else {
            // Any other tag leaves inputField null while content stays null, so the lookups and
            // listeners after this point need one of the three known tags.
            inputField = null;
        }

        // Replaces any custom view that onCreateDialog set from custom_view_id.
        builder.setView(content);

        // + 入力欄
        Button button1 = (Button) content.findViewById(R.id.dialog_button_1);
        // These ids are looked up in every custom layout, so each of the three must define them.
        Button button2 = (Button) content.findViewById(R.id.dialog_button_2);
        Button button3 = (Button) content.findViewById(R.id.dialog_button_3);
        Button button4 = (Button) content.findViewById(R.id.dialog_button_4);
        Button button5 = (Button) content.findViewById(R.id.dialog_button_5);
        Button button6 = (Button) content.findViewById(R.id.dialog_button_6);
        Button button7 = (Button) content.findViewById(R.id.dialog_button_7);
        Button button8 = (Button) content.findViewById(R.id.dialog_button_8);
        Button button9 = (Button) content.findViewById(R.id.dialog_button_9);
        Button button0 = (Button) content.findViewById(R.id.dialog_button_0);
        Button buttonBack = (Button) content.findViewById(R.id.dialog_button_bs);
        Button buttonClear = (Button) content.findViewById(R.id.dialog_button_CA);
        Button buttonOK = (Button) content.findViewById(R.id.dialog_button_ok);

        // + Set Listener
        button1.setOnClickListener(digitButListener);
        button2.setOnClickListener(digitButListener);
        button3.setOnClickListener(digitButListener);
        button4.setOnClickListener(digitButListener);
        button5.setOnClickListener(digitButListener);
        button6.setOnClickListener(digitButListener);
        button7.setOnClickListener(digitButListener);
        button8.setOnClickListener(digitButListener);
        button9.setOnClickListener(digitButListener);
        button0.setOnClickListener(digitButListener);
        buttonBack.setOnClickListener(backspaceButListener);
        buttonClear.setOnClickListener(clearButListener);
        buttonOK.setOnClickListener(okButListener);
        // - Set Listener

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Lets the system keyboard's Done action do the same as OK, after first hiding that
            // keyboard.
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    try {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    } catch (Exception e) {
                        // nop
                    }
                    // Submits before dismissing so the callback still gets the dialog from
                    // getDialog().
                    submitInput();
                    dismiss();
                    return true;
                }
                // Returning false for other actions leaves them to the default handling.
                return false;
            }
        });

        // Created before the keyboard setting is applied, because the show listener and the
        // soft-input mode are set on this instance.
        final Dialog dialog = builder.create();

        // The dialog_key_pref preference switches between the system keyboard and the in-dialog
        // ten-key; the two are never active together.
        if (pref.getBoolean("dialog_key_pref", false)) {
            // システムキーを使うなら、10キーを無効にする
            content.findViewById(R.id.in_dialog_ten_key).setVisibility(View.GONE);
            // The keyboard is requested on show, once the window exists, and the window is also
            // set to keep soft input always visible. Failures are swallowed so a missing activity
            // does not crash the dialog.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog2) {
                    // システムキーボードを表示させる
                    try {
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
                        // ソフトキーボードを常に表示する設定
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    } catch (Exception e) {
                        // nop
                    }
                }
            });

        } else {
            // システムキーを使わないなら黙らせる
            inputField.setFocusable(false); // フォーカス不可。カーソルが点滅しない
        }

        // Wired to the same listener and inputField as any later instance, since each call
        // reassigns the field.
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // API23以上であればonAttach(Context context)が呼ばれるため、ここでは処理を行わない
        if (Build.VERSION.SDK_INT > 22) {
            return;
        }
        // Only reached on API 22 and below, so attachListener runs once per attach on every
        // version.
        attachListener(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public void dismiss() {
        // Any exception from the framework dismiss is swallowed, so click handlers can call
        // dismiss even when the fragment can no longer be dismissed normally.
        try {
            super.dismiss();
        } catch (Exception e) {
            // nop
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            // Reports back-press or outside-touch cancels; unlike results, no data Bundle is sent.
            listener.onDialogCancelled(getTag(), getRequestCode(), getDialog(), getArguments().getBundle("params"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Shared by list items and the three standard buttons. "which" is the item index (0 and
        // up) for list rows, or a negative DialogInterface BUTTON_ constant for buttons.
        DialogInterface.OnClickListener clickListener = new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle result = new Bundle();
                        result.putInt("result_bundle", which);
                        if (listener != null) {
                            listener.onDialogResult(getTag(), getRequestCode(), result, getDialog(), getArguments().getBundle("params"));
                        }
                        dismiss();
                    }
                };

        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String[] items = getArguments().getStringArray("items");
        String button1 = getArguments().getString("positive_label");
        String button2 = getArguments().getString("negative_label");
        String button3 = getArguments().getString("neutral_label");
        // Missing keys read as false, but show always writes cancelable, so its builder default of
        // true is what normally arrives.
        boolean cancelable = getArguments().getBoolean("cancelable");
        boolean appIcon = getArguments().getBoolean("app_icon");
        int customViewId = getArguments().getInt("custom_view_id");
        int buttonIdOnCustomView = getArguments().getInt("button_id_on_custom_view");

        String custom_dialog_tag = getArguments().getString("custom_dialog_tag");

        // Set on the fragment rather than the builder, because DialogFragment controls cancelling
        // of the dialog it shows.
        setCancelable(cancelable);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) builder.setMessage(message);
        // Items and a message can both be set on an AlertDialog.Builder; when both are set, the
        // builder shows the message and not the list.
        if (items != null && items.length > 0) builder.setItems(items, clickListener);

        // Callers put the "yes" label on the neutral label, "no / never / close" on the positive
        // label and "later" on the negative label, and test BUTTON_POSITIVE for "yes".
        if (!TextUtils.isEmpty(button3)) builder.setPositiveButton(button3, clickListener);
        // Labels cross over: neutral_label becomes the positive button, positive_label the
        // negative one, and negative_label the neutral one, so the value in result_bundle follows
        // the button slot, not the argument name.
        if (!TextUtils.isEmpty(button1)) builder.setNegativeButton(button1, clickListener);
        if (!TextUtils.isEmpty(button2)) builder.setNeutralButton(button2, clickListener);
        if (appIcon) builder.setIcon(R.mipmap.ic_launcher);

        // Zero means no custom view, which matches the builder's default for customViewId.
        if (customViewId != 0) {
            View content = getActivity().getLayoutInflater().inflate(customViewId, null);
            builder.setView(content);

            // The chosen button in the custom view reports BUTTON_POSITIVE, the same value as the
            // positive AlertDialog button.
            if (buttonIdOnCustomView != 0) {
                content.findViewById(buttonIdOnCustomView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle result = new Bundle();
                        result.putInt("result_bundle", DialogInterface.BUTTON_POSITIVE);
                        if (listener != null) {
                            listener.onDialogResult(getTag(), getRequestCode(), result, getDialog(), getArguments().getBundle("params"));
                        }
                        dismiss();
                    }
                });
            }
        }

        // Get custom dialog tag.
        // If tag has no value it is assigned null.
        if (custom_dialog_tag != null && !custom_dialog_tag.isEmpty()) {
            // カスタムダイアログが呼び出された場合の処理
            return createCustomDialog(builder, custom_dialog_tag);
        } else {
            // カスタムダイアログタグが null または空である場合の処理
            Dialog dialog = builder.create();
            // For plain dialogs the callback also fires on show, with result_bundle set to -100.
            // That value differs from the negative button constants and from item indices, so
            // receivers can tell "shown" apart from a choice.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Bundle result = new Bundle();
                    result.putInt("result_bundle", -100);
                    if (listener != null) {
                        listener.onDialogResult(getTag(), getRequestCode(), result, getDialog(), getArguments().getBundle("params"));
                    }
                }
            });
            return dialog;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to the host and views, and so later
        // clicks skip the callback.
        listener = null;
        inputField = null;
    }

    /**
     * Carries the fragment tag, the request code, a result Bundle, the live dialog and the
     * caller's params Bundle, so one receiver can serve several dialogs.
     */
    public interface DialogCallback {
        /**
         * data holds result_bundle: a button constant, an item index or the -100 show marker.
         * Keypad dialogs add callback_dialog_with_keyboard with the entered text.
         */
        void onDialogResult(String tag, int requestCode, Bundle data, Dialog dialog, Bundle params);
        void onDialogCancelled(String tag, int requestCode, Dialog dialog, Bundle params);
    }

    /**
     * Collects options in fields and turns them into an arguments Bundle in show(); the fragment
     * keeps only that Bundle, so every option is rebuilt from it.
     */
    public static class InputDialogBuilder {
        /**Activity のみを受け取るコンストラクタ*/
        public InputDialogBuilder(AppCompatActivity activity){
            // No target fragment, so the request code goes into the arguments and the host
            // activity must implement DialogCallback.
            this.activity = activity;
            this.targetFragment = null;
        }

        //***************************************
        // フィールド．保存先
        //***************************************
        final AppCompatActivity activity;
        final Fragment targetFragment;
        /**
         * -1 when never set; it is passed back unchanged to the callback.
         */
        int requestCode = -1;
        /**
         * Also the FragmentManager tag used in show() to skip showing a second dialog with the
         * same tag.
         */
        String tag = "default";
        String title;
        String message;
        String[] items;
        /**按钮的标题 okボタン*/
        String positiveLabel;
        /**按钮的标题 backボタン*/
        String negativeLabel;
        /**按钮的标题 中立ボタンを出現させる*/
        String neutralLabel;
        /**
         * Cancelable unless turned off with setCancelable2.
         */
        boolean cancelable = true;
        boolean appIcon = false;

        /**(CustomViewを使用する場合)レイアウトxmlのview id*/
        int customViewId = 0;
        /**(CustomViewを使用する場合)ButtonのViewId*/
        int buttonIdOnCustomView = 0;

        /**カスタムダイアログ*/
        String custom_dialog_tag = "";

        /**callback 引数保存用のBundle*/
        Bundle params;

        //***************************************
        // セッター群
        //***************************************
        public InputDialogBuilder setCancelable2(boolean cancelable){ this.cancelable = cancelable; return this;}
        /**
         * Every setter returns this so calls can be chained before show().
         */
        public InputDialogBuilder setAppIcon(boolean appIcon) { this.appIcon = appIcon; return this; }
        public InputDialogBuilder setCustomViewId(int customViewId) { this.customViewId = customViewId; return this; }
        public InputDialogBuilder setMessage(String message) { this.message = message; return this; }
        public InputDialogBuilder setPositiveLabel(String positiveLabel){ this.positiveLabel = positiveLabel; return this; }
        public InputDialogBuilder setNegativeLabel(String negativeLabel){ this.negativeLabel = negativeLabel; return this; }
        public InputDialogBuilder setNeutralLabel(String neutralLabel){ this.neutralLabel = neutralLabel; return this; }
        /**
         * Only replaces the tag while it is still "default": setRequestCode(3) makes the tag "3",
         * while a tag set some other way is kept.
         */
        public InputDialogBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            if (this.tag.equals("default")) {
                this.tag = String.valueOf(requestCode);
            }
            return this;
        }
        public InputDialogBuilder setTitle(String title){ this.title = title; return this; }
        /**
         * A non-empty value routes the fragment to createCustomDialog; it must be one of the three
         * tags handled there.
         */
        public InputDialogBuilder setCustomDialogTag(String custom_dialog_tag){ this.custom_dialog_tag = custom_dialog_tag; return this; }

        /**
         * Nothing is shown when no activity is set, or when a fragment with the same tag is
         * already present, so repeated taps open only one dialog. Exceptions from show are
         * swallowed.
         */
        public void show() {
            Bundle arg = new Bundle();

            arg.putString("title", title);
            arg.putString("message", message);
            arg.putStringArray("items", items);
            arg.putString("positive_label", positiveLabel);
            arg.putString("negative_label", negativeLabel);
            arg.putString("neutral_label", neutralLabel);
            arg.putBoolean("cancelable", cancelable);
            arg.putBoolean("app_icon", appIcon);

            arg.putInt("custom_view_id", customViewId);
            arg.putInt("button_id_on_custom_view", buttonIdOnCustomView);

            arg.putString("custom_dialog_tag", custom_dialog_tag);

            // params is only put in when non-null, so getBundle("params") gives null to the
            // callbacks otherwise.
            if (params != null) {
                arg.putBundle("params", params);
            }
            final CalcInputDialog dialog = new CalcInputDialog();
            if (targetFragment != null) {
                dialog.setTargetFragment(targetFragment, requestCode);
            } else {
                // Stored in the arguments because with no target fragment getTargetRequestCode has
                // no value to return.
                arg.putInt("request_code", requestCode);
            }
            // Arguments must be set before show, because onAttach and onCreateDialog read them.
            dialog.setArguments(arg);
            if (targetFragment == null) {
                try {
                    // Uses the framework FragmentManager, which matches this class extending
                    // android.app.DialogFragment.
                    if (activity != null && activity.getFragmentManager().findFragmentByTag(tag) == null) {
                        dialog.show(activity.getFragmentManager(), tag);
                    }
                } catch (Exception e) {
                    //nop
                }
            }
        }
    }
}
