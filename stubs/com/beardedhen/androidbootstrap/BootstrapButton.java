// Stand-in for the Android-Bootstrap library's BootstrapButton, written from the app's callers: a
// Button whose text may carry a FontAwesome icon before or after it (the layout's bb_icon_left /
// bb_icon_right).
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * This stub is a plain Button where only bb_icon_left and bb_icon_right take effect, so the
 * library's bootstrap styling attributes such as bb_type are not applied.
 */
public class BootstrapButton extends Button {

    public BootstrapButton(Context context) {
        this(context, null, android.R.attr.buttonStyle);
    }

    public BootstrapButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public BootstrapButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        String left = FontAwesome.attribute(context, attrs, "bb_icon_left");
        String right = FontAwesome.attribute(context, attrs, "bb_icon_right");
        if (left == null && right == null) return;
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (left != null) icon(context, text, left).append(' ');
        text.append(getText());
        if (right != null) icon(context, text.append(' '), right);
        setText(text);
    }

    private static SpannableStringBuilder icon(Context context, SpannableStringBuilder text, String name) {
        int start = text.length();
        text.append(FontAwesome.getUnicode(name));
        Typeface font = FontAwesome.getFont(context);
        if (font != null) text.setSpan(new TypefaceSpan(font), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
