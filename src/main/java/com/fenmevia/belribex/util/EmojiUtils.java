/*
 * Turns emoji code points into text and removes the emoji just before an EditText's cursor.
 * deleteLastEmoji checks the one or two chars before the cursor against every code point in
 * emojiTable. The static block swaps in fallbackEmojiTable on devices older than KitKat. Both
 * tables are pages of code points, each ending with a marker that matching skips.
 */
package com.fenmevia.belribex.util;

import android.os.Build;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Emoji utility class
 */
public final class EmojiUtils {

    /**
     * 显示单个表情
     *
     * @param tv 目标视图
     * @param content 表情的码点
     */
    public static void setEmojiText(TextView tv, int content) {
        // Character.toChars yields two chars for a code point above 0xFFFF and one otherwise, so
        // the shown text is one or two chars long.
        tv.setText(new String(Character.toChars(content)));
    }

    /**
     * Deletes the emoji that ends at the cursor, or one char if none matches. Errors are printed
     * and swallowed, such as a negative selection start that makes subSequence throw.
     */
    public static void deleteLastEmoji(EditText editText) {

        try {
            Editable editable = editText.getEditableText();
            int start = editText.getSelectionStart();
            String originStr = editText.getText().toString();
            // Empty text leaves nothing to delete.
            if (originStr.length() == 0) return;
            String editStr = originStr.subSequence(0, start).toString();
            // Keeps at most the last two chars before the cursor, enough for one surrogate pair;
            // with the cursor at 0 the window is empty and the method returns.
            if (editStr.length() > 1) {
                editStr = editStr.subSequence(editStr.length() - 2, editStr.length()).toString();
            } else if (editStr.length() > 0) {
                editStr = editStr.subSequence(editStr.length() - 1, editStr.length()).toString();
            } else return;
            boolean isSameEmoji = false;
            for (int i = 0, len = emojiTable.length; i < len; i++) {
                for (int j = 0; j < emojiTable[i].length; j++) {
                    // Skips the marker entry that closes each page.
                    if (emojiTable[i][j] != 1111111) {
                        String emojiStr = new String(Character.toChars(emojiTable[i][j]));
                        // The first code point whose string occurs in the window wins, and exactly
                        // its length in chars is removed before the cursor: 2 for a surrogate
                        // pair, 1 otherwise.
                        if (editStr.contains(emojiStr)) {
                            editable.delete(start - emojiStr.length(), start);
                            isSameEmoji = true;
                            break;
                        }
                    }
                }
                // The inner break only leaves the page loop, so this stops the outer scan too.
                if (isSameEmoji) break;
            }
            // No table entry matched, so a single char is deleted.
            if (!isSameEmoji) editable.delete(start - 1, start);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // 1111111 marks a non-emoji slot at the end of each page and is skipped when matching
    public static int[][] emojiTable = {
            {128516, 128513, 128522, 9786, 128521, 128538, 128524, 128563, 128525, 128536, 128540, 128541,
                    128532, 128542, 128514, 128546, 128531, 128549, 128527, 128530, 1111111},
            {128552, 128561, 128557, 128563, 128553, 128547, 128528, 128567, 128554, 128526, 128543, 128548, 128545,
                    128127, 128129, 128581, 128582, 128587, 128121, 128124, 1111111},
            {128588, 128079, 128075, 128077, 128078, 128076, 9757, 9996, 128074, 9995, 128170, 128080, 128133,
                    128591, 128070, 128071, 128073, 128072, 128064, 128139, 1111111},
            {128049, 128048, 128055, 128054, 128584, 128585, 128586, 9728, 127769, 11088, 9889, 128293, 127770,
                    127773, 10084, 128148, 128151, 128155, 128154, 128153, 1111111},
            {127808, 127800, 127809, 127817, 127826, 127831, 127856, 127872, 127873, 127874, 127881, 127880, 10024,
                    128081, 128184, 128176, 128142, 128132, 127942, 9999, 1111111},
            {128089, 127939, 128131, 9992, 127925, 9888, 128164, 128138, 128137, 128298, 128163, 128299, 128684,
                    10071, 10067, 10060, 11093, 128175, 128162, 8482, 1111111},
    };

    private static int[][] fallbackEmojiTable = {
            {128516, 128513, 128522, 128521, 128538, 128524, 128563, 128525, 128536, 128540, 128541,
                    128532, 128542, 128514, 128546, 128531, 128549, 128527, 128530, 128552, 1111111},
            {128561, 128557, 128563, 128553, 128547, 128567, 128554, 128548, 128545, 128127, 128129, 128581, 128582,
                    128587, 128135, 128121, 128124, 128588, 128079, 128075, 1111111},
            {128077, 128078, 128076, 9996, 128074, 9995, 128170, 128080, 128133, 128591, 128070, 128071, 128073,
                    128072, 128064, 128068, 128139, 128049, 128048, 128055, 1111111},
            {128054, 128584, 128585, 128586, 9728, 127769, 11088, 9889, 128293, 10084, 128148, 128151, 128156,
                    128155, 128154, 128153, 127808, 127800, 127809, 127817, 1111111},
            {127826, 127831, 127856, 127872, 127873, 127874, 127881, 127880, 10024, 128081, 128184, 128176, 128142,
                    128132, 127942, 127890, 9999, 128089, 128084, 127939, 1111111},
            {128131, 9992, 127925, 9888, 128164, 128138, 128137, 128298, 128163, 128299, 128684, 10071, 10067,
                    10060, 11093, 128175, 128162, 8482, 1111111},
    };


    static {
        // Runs once when the class loads, so every later reader of emojiTable sees the swapped
        // table on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            emojiTable = fallbackEmojiTable;
        }
    }

}
