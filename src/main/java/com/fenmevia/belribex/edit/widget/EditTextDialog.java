/*
 * Edits the text of a TextSticker or StyleTextElement sticker in a full-screen dialog with a live
 * character counter. onCreate copies the sticker's text into the field as originalText. Cancel
 * writes originalText back and confirm writes the field's text, and both mark the style as having
 * changed text. An optional EditCallback can block closing on confirm through canSave, and
 * onTargetSaved tells it when changed text has been saved. A clear button empties the field, and
 * the soft keyboard is forced open when the dialog is created.
 */
package com.fenmevia.belribex.edit.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.belribex.belribex.view.BaseSticker;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextSticker;

public final class EditTextDialog extends Dialog {
    public EditCallback callback;
    Context context;
    private BaseSticker target;

    private EditText inputField;
    private TextView counterView;
    private Typeface typeface;
    private String hintText;
    /**
     * Text the target held when the dialog was created; cancel restores it, and a confirm that
     * saves replaces it with the new text.
     */
    private String originalText;

    /**
     * Set once changed text has been saved.
     */
    private boolean edited;

    public EditTextDialog(Context context, BaseSticker target) {
        super(context, R.style.k3);
        this.context = context;
        this.target = target;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Window features and flags are set before super.onCreate and setContentView, since
        // requestFeature must come before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cu);
        // Dims whatever lies behind with semi-transparent black, and the layout fills the whole
        // window.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xA5000000));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        counterView = (TextView) findViewById(R.id.a2y);
        inputField = (EditText) findViewById(R.id.fj);
        // Falls back to a default string resource when no hint was given.
        if (TextUtils.isEmpty(hintText)) {
            hintText = getContext().getResources().getString(R.string.la);
        }
        inputField.setHint(hintText);
        // For any other sticker type, originalText stays null and the field starts empty.
        if (target instanceof TextSticker) {
            originalText = ((TextSticker) target).text;
        } else if (target instanceof StyleTextElement) {
            originalText = ((StyleTextElement) target).text;
        }
        inputField.setText(originalText);
        // Sets the counter for the initial text, since the watcher is only added afterwards.
        updateCounter();
        inputField.requestFocus();
        if (typeface != null) {
            inputField.setTypeface(typeface);
        }
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCounter();
            }
        });
        findViewById(R.id.c9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                InputMethodManager imm = (InputMethodManager) context.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // Writes the original text back, which also undoes text applied by a confirm that
                // canSave refused; the style is still flagged as changed.
                if (target instanceof TextSticker) {
                    ((TextSticker) target).setText(originalText);
                    ((TextSticker) target).style.setHasChangedText(true);
                } else if (target instanceof StyleTextElement) {
                    ((StyleTextElement) target).text = originalText;
                    ((StyleTextElement) target).updateRotation();
                    ((StyleTextElement) target).textStyle.setHasChangedText(true);
                }
                dismiss();
            }
        });
        findViewById(R.id.cw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                String text = inputField.getText().toString();
                // An empty original always counts as a change, so even an empty field is written
                // to a sticker that had no text.
                if (TextUtils.isEmpty(originalText) || !originalText.equals(text)) {
                    // The text is written to the target before canSave is asked, so the callback
                    // sees the new text; if it refuses, the dialog stays open with the target
                    // already changed.
                    if (target instanceof TextSticker) {
                        ((TextSticker) target).setText(text);
                        ((TextSticker) target).style.setHasChangedText(true);
                    } else if (target instanceof StyleTextElement) {
                        ((StyleTextElement) target).text = text;
                        ((StyleTextElement) target).updateRotation();
                        ((StyleTextElement) target).textStyle.setHasChangedText(true);
                    }
                    // A null callback saves unconditionally.
                    if (callback == null || callback.canSave(target)) {
                        originalText = text;
                        edited = true;
                        // Dismisses first, then reports the saved target.
                        dismiss();
                        if (callback != null) {
                            callback.onTargetSaved(target);
                        }
                    }
                } else {
                    // Unchanged text closes the dialog as a save does: with no callback, or when
                    // the callback allows it
                    if (callback == null || callback.canSave(target)) {
                        dismiss();
                    }
                }
            }
        });
        findViewById(R.id.m9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                g.ʻ(this, v);
                // Clears the field, so the counter then reads 0/50.
                inputField.setText("");
                updateCounter();
            }
        });
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // SHOW_FORCED opens the keyboard when the dialog is created, so typing can start at
            // once.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Shows the field's current length over 50, e.g. "12/50" for twelve characters.
     */
    private void updateCounter() {
        counterView.setText(String.valueOf(inputField.getText().length()) + "/50");
    }

    /**
     * Lets the owner decide whether confirm may close the dialog, and tells it when changed text
     * has been saved.
     */
    public interface EditCallback {
        boolean canSave(BaseSticker target);

        void onTargetSaved(BaseSticker target);
    }
}
