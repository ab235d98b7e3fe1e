/*
 * Text helpers: one walks a view tree and sets a font from the app's assets on each TextView, and
 * the other rewrites Arabic-Indic digits as ASCII digits.
 */
package com.Telvetra.driver.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {

    /**
     * Sets the asset font on every TextView under view.
     */
    public static void applyFont(Context context, View view) {
        applyFont(Typeface.createFromAsset(context.getAssets(), "DroidSans.ttf"), view);
    }

    private static void applyFont(Typeface typeface, View view) {
        // TextView is tested first; buttons and edit fields are TextViews too, so they get the
        // font, and a TextView is never searched for children.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFont(typeface, group.getChildAt(i));
        }
    }

    /**
     * Turns Arabic-Indic digits (U+0660-0669, U+06F0-06F9) into ASCII digits.
     */
    public static String convertfromArabic(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '\u0660' && c <= '\u0669')
                c = (char) ('0' + (c - '\u0660'));
            else if (c >= '\u06F0' && c <= '\u06F9')
                c = (char) ('0' + (c - '\u06F0'));
            out.append(c);
        }
        return out.toString();
    }
}
