// Stand-in for the Android-Bootstrap library's FontAwesome, written from the app's callers: the icon
// names the app uses, mapped to their FontAwesome 4 code points, and the icon font from the assets.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class FontAwesome {
    static final String FONT_ASSET = "fontawesome-webfont.ttf";
    private static final Map<String, String> ICONS = new HashMap<>();
    private static Context fontContext;
    private static Typeface font;

    static {
        // The code's icons, then those the layouts name (password eye, share buttons).
        String[] icons = {
                "fa-pencil", "\uf040", "fa-trash-o", "\uf014", "fa-pencil-square-o", "\uf044",
                "fa-check", "\uf00c", "fa-sign-in", "\uf090", "fa-times", "\uf00d",
                "fa-pause", "\uf04c", "fa-play", "\uf04b", "fa-money", "\uf0d6",
                "fa-globe", "\uf0ac", "fa-bell", "\uf0f3", "fa-arrow-up", "\uf062",
                "fa-arrow-down", "\uf063", "fa-file-text", "\uf15c",
                "fa-eye", "\uf06e", "fa-facebook", "\uf09a", "fa-twitter", "\uf099", "fa-linkedin", "\uf0e1"};
        for (int i = 0; i < icons.length; i += 2) ICONS.put(icons[i], icons[i + 1]);
    }

    /** The icon's character, or "?" for a name not in the table. */
    public static String getUnicode(String name) {
        String code = name == null ? null : ICONS.get(name);
        return code != null ? code : "?";
    }

    /** The icon font from the assets, or null when it cannot be loaded (then the default font stays). */
    static synchronized Typeface getFont(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != fontContext) {
            fontContext = app;
            try {
                font = Typeface.createFromAsset(app.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                font = null;
            }
        }
        return font;
    }

    /** A plain (any-namespace) attribute of a layout tag; a string resource reference is resolved. */
    static String attribute(Context context, AttributeSet attrs, String name) {
        if (attrs == null) return null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!name.equals(attrs.getAttributeName(i))) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            if (res != 0) {
                try {
                    return context.getString(res);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return attrs.getAttributeValue(i);
        }
        return null;
    }
}
