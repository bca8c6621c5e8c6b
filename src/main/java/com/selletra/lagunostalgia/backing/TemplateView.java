/*
 * Shows a native ad as one text view, with the headline, body and call to action on separate
 * lines, coloured by the current TemplateStyle.
 */
package com.selletra.lagunostalgia.backing;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The row a Google native ad shows in the song lists: its headline, body and call to action, on
 * the background of the style set before it.
 */
public class TemplateView extends FrameLayout {

    /**
     * The view starts with the Builder's style, so an ad shown before setStyles still has a
     * background.
     */
    private TemplateStyle style = new TemplateStyle.Builder().build();

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(TemplateStyle style) {
        this.style = style;
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Clearing first makes a second ad replace the first instead of stacking below it.
        removeAllViews();
        TextView text = new TextView(getContext());
        // This is eight density-independent pixels; at density 2.0 that is 16 px per side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(Color.BLACK);
        // The style is read here, so setStyles affects only ads set after it.
        text.setBackgroundColor(style.getMainBackgroundColor());
        text.setText(nativeAd.getHeadline() + "\n" + nativeAd.getBody() + "\n" + nativeAd.getCallToAction());
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
