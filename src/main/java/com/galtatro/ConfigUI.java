/*
 * Holds shared UI helpers: one turns an EditText into read-only but selectable text, and two theme
 * constants are used when building dialogs.
 */
package com.galtatro;

import android.widget.EditText;

public class ConfigUI {
    public static void setEditTextAsTextView(EditText et){
        et.setCursorVisible(false);
        et.setLongClickable(false);
        et.setClickable(false);
        et.setFocusable(false);
        et.setKeyListener(null);
        et.setOnClickListener(null);
        et.setTextIsSelectable(true);
    }

    public static final int AlertDialogTheme = 5;
    public static final int ProgressDialogTheme = 5;
}
