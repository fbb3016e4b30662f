package com.welleno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose content is taken with emoji encoded as text: each character outside the
 * basic plane (emoji) becomes [e]hex code point[/e], which a server storing 3-byte UTF-8 keeps.
 * ShowEmojiTextView turns it back.
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The typed text, with emoji encoded. */
    public String getEmojiContent() {
        String text = getText().toString();
        StringBuilder sb = new StringBuilder(text.length());
        // Stepping by charCount reads a surrogate pair as one code point. For example, U+1F600
        // becomes "[e]1f600[/e]".
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp)) {
                sb.append("[e]").append(Integer.toHexString(cp)).append("[/e]");
            } else {
                // Basic-plane characters are copied as they are, and so is a lone surrogate.
                sb.append((char) cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
