/*
 * Builds a Spannable of a word, two spaces and an icon string, with the word in the default
 * typeface and the icon in the fontawesome asset font, which is loaded again on each call.
 */
package com.brinono.elements;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;

import com.brinono.activities.CustomTypefaceSpan;

public class FAString {
    public static Spannable create(Activity ac, String word, int resIcon) {
        String icon = ac.getString(resIcon);

        String wordWithSpacing = word + "  ";

        Spannable spannable = new SpannableString(wordWithSpacing + icon);
        //Spanning the word
        spannable.setSpan(new CustomTypefaceSpan("sans-serif", Typeface.DEFAULT), 0, wordWithSpacing.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //Spanning the icon

        Typeface faTypeface = Typeface.createFromAsset(ac.getAssets(), "fontawesome-webfont.ttf");
        // The icon span starts right after the padded word: for the word Save, wordWithSpacing has
        // length 6, so a one-character icon covers [6, 7).
        spannable.setSpan(new CustomTypefaceSpan("sans-serif", faTypeface), wordWithSpacing.length(), wordWithSpacing.length() + icon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    public static Spannable create(Activity ac, int resWord, int resIcon) {
        return create(ac,ac.getString(resWord),resIcon);
    }
}
