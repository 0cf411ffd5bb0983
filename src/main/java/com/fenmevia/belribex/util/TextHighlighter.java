/*
 * Turns plain text into a SpannableString in which #topics and @mentions become colored, clickable
 * spans. Text is cut before every space, # and @, and each piece that starts with # or @ and
 * passes the enable flags becomes a MentionToken with its range, paired with a style for its
 * prefix. applyHighlights then matches tokens to styles by prefix and sets a bold span or a
 * ClickableSpan that reports the tag and name to an OnTagClickListener.
 */
package com.fenmevia.belribex.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.growingio.android.sdk.b.g;

import java.util.ArrayList;
import java.util.List;

public class TextHighlighter {
    private static final String TAG = TextHighlighter.class.getSimpleName();

    /**
     * The first style whose tag equals the token's prefix wins, so when several styles share a
     * prefix only the first is used. styles must be non-null; a null or empty token list returns
     * without touching the string.
     */
    public static void applyHighlights(SpannableString spannableString, List<MentionToken> list, HighlightStyle[] styles, OnTagClickListener onTagClickListener) {
        HighlightStyle highlightStyle;
        if (list == null || list.isEmpty()) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            final MentionToken mentionToken = list.get(i);
            final String text = mentionToken.getText();
            String prefix = mentionToken.getPrefix();
            int length = styles.length;
            int j = 0;
            // highlightStyle stays null when no tag matches; the ":" author token from
            // tokenizeWithPrefix never matches and goes to the bold branch, which does not read
            // it.
            while (true) {
                if (j >= length) {
                    highlightStyle = null;
                    break;
                }
                HighlightStyle candidate = styles[j];
                if (candidate.tag.equals(prefix)) {
                    highlightStyle = candidate;
                    break;
                }
                j++;
            }
            final HighlightStyle matchedStyle = highlightStyle;
            // A leading ":" token marks the author name, which is only drawn bold
            if (mentionToken.start == 0 && ":".equals(mentionToken.getPrefix())) {
                // StyleSpan(1) is Typeface.BOLD, and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text
                // inserted at either edge stays outside the span.
                spannableString.setSpan(new StyleSpan(1), mentionToken.start, mentionToken.end, 33);
            } else {
                // A click reports the style's tag and the name without its marker, for example
                // ("#", "cat") for "#cat".
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public final void updateDrawState(TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        textPaint.setColor(matchedStyle.color);
                        textPaint.setUnderlineText(matchedStyle.underlined);
                        textPaint.setFakeBoldText(matchedStyle.bold);
                    }

                    @Override
                    public final void onClick(View view) {
                        g.ʻ(this, view);
                        if (onTagClickListener != null) {
                            onTagClickListener.onTagClick(matchedStyle.tag, text);
                        }
                    }
                }, mentionToken.start, mentionToken.end, 33);
            }
        }
    }

    /**
     * Tokens go into a throwaway list, so the caller does not get them back.
     */
    public static SpannableString highlightMentions(String content, boolean topicsEnabled, boolean mentionsEnabled, int color, boolean bold, OnTagClickListener onTagClickListener) {
        return tokenizeMentions(new ArrayList(), content, topicsEnabled, mentionsEnabled, color, bold, onTagClickListener);
    }

    /**
     * A null or empty prefix falls back to tokenizeMentions with bold off.
     */
    public static SpannableString highlightMentionsWithPrefix(String content, String prefix, boolean topicsEnabled, boolean mentionsEnabled, int color, OnTagClickListener onTagClickListener) {
        ArrayList tokens = new ArrayList();
        if (TextUtils.isEmpty(prefix)) {
            return tokenizeMentions(tokens, content, topicsEnabled, mentionsEnabled, color, false, onTagClickListener);
        }
        return tokenizeWithPrefix(tokens, prefix, content, topicsEnabled, mentionsEnabled, color, onTagClickListener);
    }

    private static SpannableString tokenizeWithPrefix(List<MentionToken> list, String prefix, String content, boolean topicsEnabled, boolean mentionsEnabled, int color, OnTagClickListener onTagClickListener) {
        list.clear();
        // The lookaheads split before each space, # and @ without dropping characters: "hi #cat
        // @bob" gives "hi", " ", "#cat", " ", "@bob".
        String[] parts = content.split("(?= )|(?=#)|(?=@)");
        ArrayList styles = new ArrayList();
        int offset = 0;
        for (String part : parts) {
            // offset now marks the end of this part, so offset - part.length() is its start; for
            // "#cat" above, 7 - 4 = 3.
            offset += part.length();
            // A part qualifies when its kind is enabled, stripping # or @ leaves text that does
            // not start with a space, and it is not the one excluded literal; a lone "#" is
            // rejected.
            if (!TextUtils.isEmpty(part) && (part.startsWith("#") || part.startsWith("@")) && ((topicsEnabled || !part.startsWith("#")) && !part.replace("#", "").startsWith(" ") && !part.replace("#", "").isEmpty() && ((mentionsEnabled || !part.startsWith("@")) && !part.replace("@", "").startsWith(" ") && !part.replace("@", "").isEmpty() && !"#星探推荐".equals(part)))) {
                String trimmed = part.trim();
                String tag = trimmed.substring(0, 1);
                String name = trimmed.substring(1, trimmed.length());
                MentionToken mentionToken = new MentionToken();
                mentionToken.prefix = tag;
                mentionToken.text = name;
                mentionToken.start = offset - part.length();
                // end is exclusive and comes from the trimmed name, so a trailing newline stays
                // outside: 3 + 3 + 1 = 7 for "#cat".
                mentionToken.end = mentionToken.start + name.length() + 1;
                list.add(mentionToken);
                styles.add(new HighlightStyle(tag, color, false));
            }
        }
        SpannableString spannableString = new SpannableString(content);
        if (!list.isEmpty()) {
            // The author token covers the first prefix.length() characters, so content must be at
            // least that long.
            if (!TextUtils.isEmpty(prefix)) {
                MentionToken prefixToken = new MentionToken();
                prefixToken.text = prefix;
                prefixToken.prefix = ":";
                prefixToken.start = 0;
                prefixToken.end = prefix.length();
                list.add(0, prefixToken);
            }
            applyHighlights(spannableString, list, (HighlightStyle[]) styles.toArray(new HighlightStyle[0]), onTagClickListener);
        } else if (!TextUtils.isEmpty(prefix) && prefix.contains(":")) {
            spannableString.setSpan(new StyleSpan(1), 0, prefix.length(), 33);
        }
        return spannableString;
    }

    /**
     * Clears and refills the caller's list, which serves as the output of tokens in content order.
     */
    public static SpannableString tokenizeMentions(List<MentionToken> list, String content, boolean topicsEnabled, boolean mentionsEnabled, int color, boolean bold, OnTagClickListener onTagClickListener) {
        list.clear();
        String[] parts = content.split("(?= )|(?=#)|(?=@)");
        ArrayList styles = new ArrayList();
        int offset = 0;
        for (String part : parts) {
            offset += part.length();
            if (!TextUtils.isEmpty(part) && (part.startsWith("#") || part.startsWith("@")) && ((topicsEnabled || !part.startsWith("#")) && !part.replace("#", "").startsWith(" ") && !part.replace("#", "").isEmpty() && ((mentionsEnabled || !part.startsWith("@")) && !part.replace("@", "").startsWith(" ") && !part.replace("@", "").isEmpty() && !"#星探推荐".equals(part)))) {
                String trimmed = part.trim();
                String tag = trimmed.substring(0, 1);
                String name = trimmed.substring(1, trimmed.length());
                MentionToken mentionToken = new MentionToken();
                mentionToken.prefix = tag;
                mentionToken.text = name;
                mentionToken.start = offset - part.length();
                mentionToken.end = mentionToken.start + name.length() + 1;
                list.add(mentionToken);
                styles.add(new HighlightStyle(tag, color, bold));
            }
        }
        SpannableString spannableString = new SpannableString(content);
        if (!list.isEmpty()) {
            applyHighlights(spannableString, list, (HighlightStyle[]) styles.toArray(new HighlightStyle[0]), onTagClickListener);
        }
        return spannableString;
    }

    /**
     * Both constructors set underlined to false.
     */
    public static final class HighlightStyle {
        int color;
        boolean bold;
        String tag;
        boolean underlined;

        public HighlightStyle(String tag) {
            this(tag, -48021, false);
        }

        public HighlightStyle(String tag, int color, boolean bold) {
            this.tag = tag;
            this.color = color;
            this.underlined = false;
            this.bold = bold;
        }
    }

    /**
     * start to end is the half-open range in content, marker included; text excludes the marker.
     */
    public static final class MentionToken {
        public int end;
        public String prefix;
        public int start;
        public String text;

        public final String getPrefix() {
            return this.prefix;
        }

        public final String getText() {
            return this.text;
        }
    }

    public interface OnTagClickListener {
        void onTagClick(String tag, String text);
    }
}
