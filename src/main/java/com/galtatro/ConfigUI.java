/*
 * Holds shared UI helpers: one turns an EditText into read-only but selectable text, and two theme
 * constants are used when building dialogs.
 */
package com.galtatro;

import android.app.AlertDialog;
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

    public static final int AlertDialogTheme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
    public static final int ProgressDialogTheme = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
}
