package com.fenmevia.belribex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/** Entry for a 4-digit SMS code: one box per digit, typed on the soft keyboard. */
public class PasswordView extends View {
    private static final int LENGTH = 4;

    public interface PasswordListener {
        void onPasswordChanged();

        void onPasswordClick();
    }

    private final StringBuilder digits = new StringBuilder();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PasswordListener listener;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.GRAY);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return digits.toString();
    }

    public boolean isComplete() {
        return digits.length() == LENGTH;
    }

    public void clear() {
        digits.setLength(0);
        changed();
    }

    private void changed() {
        invalidate();
        if (listener != null) listener.onPasswordChanged();
    }

    private void type(CharSequence text) {
        for (int i = 0; i < text.length() && digits.length() < LENGTH; i++) {
            if (Character.isDigit(text.charAt(i))) digits.append(text.charAt(i));
        }
        changed();
    }

    private void deleteLast() {
        if (digits.length() > 0) {
            digits.setLength(digits.length() - 1);
            changed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            if (listener != null) listener.onPasswordClick();
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                type(text);
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                deleteLast();
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteLast();
            return true;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            type(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float box = Math.min((float) getWidth() / LENGTH, getHeight());
        float gap = (getWidth() - box * LENGTH) / (LENGTH + 1);
        for (int i = 0; i < LENGTH; i++) {
            float left = gap + i * (box + gap);
            canvas.drawRect(left, 1, left + box, box - 1, boxPaint);
            if (i < digits.length()) {
                float y = box / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(digits.substring(i, i + 1), left + box / 2, y, textPaint);
            }
        }
    }
}
