package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for EnchantedViewPager, which no registry serves. Written from HomeFragment: a ViewPager that
 * shows the edges of the pages beside the current one; useScale() makes those pages smaller,
 * useAlpha() makes them fainter.
 */
public class EnchantedViewPager extends ViewPager {
    private boolean scalePages;
    private boolean fadePages;

    public EnchantedViewPager(Context context) {
        this(context, null);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = (int) (32 * getResources().getDisplayMetrics().density);
        setClipToPadding(false);
        setPadding(side, 0, side, 0);
        setPageMargin(side / 4);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // ViewPager measures position from the left edge, padding included: the current
                // page stands at paddingLeft / page width.
                int pageWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                float current = pageWidth > 0 ? (float) getPaddingLeft() / pageWidth : 0f;
                float away = Math.min(1f, Math.abs(position - current));
                float scale = scalePages ? 1f - 0.15f * away : 1f;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(fadePages ? 1f - 0.5f * away : 1f);
            }
        });
    }

    /**
     * The pages beside the current one are shown smaller.
     */
    public void useScale() {
        scalePages = true;
    }

    /**
     * The pages beside the current one are shown fainter.
     */
    public void useAlpha() {
        fadePages = true;
    }
}
