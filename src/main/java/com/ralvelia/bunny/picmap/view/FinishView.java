/*
 * Builds, in code, a vertical layout holding one text view that displays the given message.
 */
package com.ralvelia.bunny.picmap.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvelia.bunny.picmap.R;

/**
 * Shows message as one line of text in the dark primary color.
 */
public class FinishView extends LinearLayout{
    public FinishView(Context context,String message){
        super(context);

        setOrientation(VERTICAL);
        TextView textView=new TextView(context);
        // Padding values are raw pixels, applied to the left and top only.
        textView.setPadding(20,20,0,0);

        textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        textView.setText(message);
        // The single-argument setTextSize reads 16 as scaled pixels.
        textView.setTextSize(16);
        addView(textView);
    }
}
