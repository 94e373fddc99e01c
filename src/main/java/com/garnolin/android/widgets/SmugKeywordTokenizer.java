/*
 * Implements the three callbacks MultiAutoCompleteTextView uses to find the keyword under the
 * cursor and to close a chosen suggestion. Both separators split tokens, whichever one this
 * instance appends.
 */
package com.garnolin.android.widgets;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Splits a keywords field into keywords for suggestions. Keywords are separated by commas or
 * semicolons; a picked suggestion is closed with the separator the field's resource uses: a comma
 * for folders and galleries, a semicolon for images (whose keywords the API joins with
 * semicolons).
 */
public class SmugKeywordTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    private final char mSeparator;

    /**
     * @param commaSeparated true to close keywords with a comma, false with a semicolon
     */
    public SmugKeywordTokenizer(boolean commaSeparated) {
        mSeparator = commaSeparated ? ',' : ';';
    }

    private static boolean isSeparator(char c) {
        return c == ',' || c == ';';
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int start = cursor;
        // Walks back to just after the previous separator, then skips leading spaces. In "sky,
        // sea" with the cursor at the end, the start lands on the s of sea, at index 5.
        while (start > 0 && !isSeparator(text.charAt(start - 1))) {
            start--;
        }
        while (start < cursor && text.charAt(start) == ' ') {
            start++;
        }
        return start;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int end = cursor;
        int length = text.length();
        // The token ends at the first separator at or after the cursor, or at the end of the text.
        while (end < length) {
            if (isSeparator(text.charAt(end))) {
                return end;
            }
            end++;
        }
        return length;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == ' ') {
            end--;
        }
        // Text that already ends in a separator, ignoring trailing spaces, is returned unchanged
        // so no second separator is added.
        if (end > 0 && isSeparator(text.charAt(end - 1))) {
            return text;
        }
        // Otherwise "sea" becomes "sea; " for images, or "sea, " for folders and galleries.
        String terminated = text + String.valueOf(mSeparator) + " ";
        if (text instanceof Spanned) {
            // Keep the suggestion's spans on the inserted text.
            SpannableString spannable = new SpannableString(terminated);
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, spannable, 0);
            return spannable;
        }
        return terminated;
    }
}
