/*
 * FontAwesomeText variant whose setIcon resolves one extra icon name to a fixed glyph before
 * falling back to the library's own name-to-character lookup.
 */
package com.brinono.elements;

import android.content.Context;
import android.util.AttributeSet;

import com.beardedhen.androidbootstrap.FontAwesome;
import com.beardedhen.androidbootstrap.FontAwesomeText;

public class CeoFontAwesome extends FontAwesomeText {
    public CeoFontAwesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CeoFontAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CeoFontAwesome(Context context) {
        super(context);
    }

    @Override
    public void setIcon(String faIcon) {
        // Only the exact name fa4-object-group gets the hard-coded glyph; any other fa4- name goes
        // on to FontAwesome.getUnicode, and a null name throws here.
        if(faIcon.contains("fa4-")) {
            if(faIcon.equals("fa4-object-group")) {
                setText("\uf247");
                return;
            }
        }

        setText(FontAwesome.getUnicode(faIcon));
    }
}
