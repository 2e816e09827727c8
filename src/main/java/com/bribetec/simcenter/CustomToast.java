/*
 * Builds a toast from a plain TextView: white text on a padded background, shown briefly at the
 * requested gravity with no offset.
 */
package com.bribetec.simcenter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast whose view is the text on the given colour, shown at the given gravity.
 */
public class CustomToast {

    public void showToast(Context context, String text, int color, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // color is a colour resource id resolved through ContextCompat, so callers pass R.color
        // ids such as R.color.colorRed, not packed ARGB values.
        view.setBackgroundColor(ContextCompat.getColor(context, color));
        view.setPadding(32, 16, 32, 16);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
