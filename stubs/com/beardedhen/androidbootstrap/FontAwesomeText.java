// Stand-in for the Android-Bootstrap library's FontAwesomeText, written from the app's callers: a
// TextView in the icon font showing one FontAwesome icon, set by name (setIcon or the layout's fa_icon).
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FontAwesomeText extends TextView {

    public FontAwesomeText(Context context) {
        this(context, null, 0);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontAwesomeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Typeface font = isInEditMode() ? null : FontAwesome.getFont(context);
        if (font != null) setTypeface(font);
        if (FontAwesome.attribute(context, attrs, "gravity") == null) setGravity(Gravity.CENTER);
        String icon = FontAwesome.attribute(context, attrs, "fa_icon");
        if (icon != null) setIcon(icon);
    }

    /** Shows the named icon, e.g. "fa-bell". */
    public void setIcon(String faIcon) {
        setText(FontAwesome.getUnicode(faIcon));
    }
}
