package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidSlidingUpPanel's SlidingUpPanelLayout (served only with support-library
 * classes that are not). Written from its callers: two children, the main content and the panel.
 * COLLAPSED shows the panel's first child at the bottom below the content, EXPANDED shows the whole
 * panel over the content, HIDDEN shows no panel. A tap on the panel's first child toggles between
 * COLLAPSED and EXPANDED.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        HIDDEN
    }

    private PanelState panelState = PanelState.COLLAPSED;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // A null state is silently ignored here, whereas the library's setPanelState throws
        // IllegalArgumentException for it.
        if (state != null && state != panelState) {
            panelState = state;
            requestLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View header = getHeader();
        if (header != null) {
            header.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // State changes come only from this tap and jump at once, whereas the
                    // library's panel also follows drag gestures and animates between states.
                    setPanelState(panelState == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED);
                }
            });
        }
    }

    /**
     * The part of the panel that shows when it is collapsed.
     */
    private View getHeader() {
        if (getChildCount() < 2) {
            return null;
        }
        View panel = getChildAt(1);
        if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
            return ((ViewGroup) panel).getChildAt(0);
        }
        return panel;
    }

    private int getCollapsedHeight() {
        View header = getHeader();
        return header == null || panelState == PanelState.HIDDEN ? 0 : header.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (getChildCount() > 1) {
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getCollapsedHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, getChildAt(0).getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            int top = panelState == PanelState.EXPANDED ? 0 : height - getCollapsedHeight();
            getChildAt(1).layout(0, top, width, top + height);
        }
    }
}
