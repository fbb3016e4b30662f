/*
 * Turns [e]hex[/e] codes in text into the characters they encode and shows the result; text
 * outside the codes is kept as written.
 */
package com.welleno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView showing text written through EmojiEditText: the [e]hex[/e] codes are shown as the
 * emoji they stand for.
 */
public class ShowEmojiTextView extends TextView {

    /**
     * From one to six hex digits of either case, taken as group 1.
     */
    private static final Pattern EMOJI = Pattern.compile("\\[e\\]([0-9a-fA-F]{1,6})\\[/e\\]");

    public ShowEmojiTextView(Context context) {
        super(context);
    }

    public ShowEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        // Null content clears the view.
        if (content == null) {
            setText("");
            return;
        }
        Matcher m = EMOJI.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // At most six hex digits, so the value stays below 0x1000000 and parsing always fits
            // in an int.
            int cp = Integer.parseInt(m.group(1), 16);
            // Values above the Unicode range keep the original code text; [e]1F600[/e] becomes the
            // single code point U+1F600, stored as two chars.
            String emoji = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
            // quoteReplacement makes the replacement literal, so it is never read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(emoji));
        }
        m.appendTail(sb);
        setText(sb.toString());
    }
}
