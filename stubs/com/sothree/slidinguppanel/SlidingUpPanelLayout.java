// Stand-in for the app's fork of SlidingUpPanelLayout (the published 3.4.0 has no six-method
// listener, no BEFOREHIDDEN state and no hide with fling). A small working panel: the second child
// slides up over the first between COLLAPSED, ANCHORED, EXPANDED and HIDDEN, moved by setPanelState
// or dragged by hand, and the listener hears of each move and state (of a set state once the slide
// ends).
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING, BEFOREHIDDEN
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);

        // The panel is about to hide.
        void onPanelBeforeHidden(View panel);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private PanelSlideListener listener;
    // Nothing shows until a panel is asked for.
    private PanelState state = PanelState.HIDDEN;
    private int panelHeight;
    private float anchorPoint = 1f;
    // 0 collapsed, 1 expanded, below 0 hidden
    private float slideOffset = -1f;
    private int coveredFadeColor;
    private View scrollableView;
    private View dragView;
    private boolean touchEnabled = true;
    private boolean hideWithFling;
    private final int touchSlop;
    private boolean canDrag;
    private float downY;
    // The panel's top when a drag began, -1 while no drag runs.
    private int dragStartTop = -1;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
        requestLayout();
    }

    public void setAnchorPoint(float anchorPoint) {
        this.anchorPoint = anchorPoint;
    }

    public void setCoveredFadeColor(int color) {
        coveredFadeColor = color;
        invalidate();
    }

    // An expanded panel lets this view scroll before the panel moves.
    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    public View getDragView() {
        return dragView;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isHideWithFling() {
        return hideWithFling;
    }

    // With it a collapsed panel dragged down hides.
    public void setHideWithFling(boolean hideWithFling) {
        this.hideWithFling = hideWithFling;
    }

    public PanelState getPanelState() {
        return state;
    }

    // BEFOREHIDDEN and HIDDEN both hide the panel, telling onPanelBeforeHidden first.
    public void setPanelState(PanelState newState) {
        if (newState == PanelState.BEFOREHIDDEN) {
            newState = PanelState.HIDDEN;
        }
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        View panel = getPanel();
        if (newState == PanelState.HIDDEN && listener != null) {
            listener.onPanelBeforeHidden(panel);
        }
        state = newState;
        dragStartTop = -1;
        if (panel != null && getHeight() > 0) {
            int top = panelTop();
            panel.offsetTopAndBottom(top - panel.getTop());
            // As in the library, a laid out panel tells of its slide and new state when the slide
            // ends, on a later frame: not when another state came first, nor once the screen is gone.
            PanelState slid = newState;
            post(() -> {
                if (state == slid && isAttachedToWindow()) {
                    slide(panel, top);
                    report(panel, slid);
                }
            });
            return;
        }
        report(panel, newState);
    }

    private void report(View panel, PanelState newState) {
        if (listener == null) {
            return;
        }
        switch (newState) {
            case COLLAPSED:
                listener.onPanelCollapsed(panel);
                break;
            case ANCHORED:
                listener.onPanelAnchored(panel);
                break;
            case EXPANDED:
                listener.onPanelExpanded(panel);
                break;
            default:
                listener.onPanelHidden(panel);
                break;
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int slideRange() {
        return Math.max(getPanel().getMeasuredHeight() - panelHeight, 0);
    }

    // The panel's top at a slide offset.
    private int topFor(float offset) {
        return getHeight() - panelHeight - (int) (offset * slideRange());
    }

    private int panelTop() {
        switch (state) {
            case COLLAPSED:
                return topFor(0);
            case ANCHORED:
                return topFor(anchorPoint);
            case EXPANDED:
                return topFor(1);
            case HIDDEN:
                return getHeight();
            default:
                return getPanel().getTop();
        }
    }

    private void slide(View panel, int top) {
        int range = slideRange();
        slideOffset = range > 0 ? (float) (getHeight() - panelHeight - top) / range : (top >= getHeight() ? -1f : 0f);
        invalidate();
        if (listener != null) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child.getLayoutParams().height;
            int heightSpec = h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(height, h == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View panel = getPanel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = child == panel ? panelTop() : 0;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    // The children carry this layout's params (the panel helpers cast them).
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean drawn = super.drawChild(canvas, child, drawingTime);
        // The content under a rising panel fades to the covered fade colour.
        if (child != getPanel() && slideOffset > 0 && Color.alpha(coveredFadeColor) > 0) {
            int alpha = (int) (Color.alpha(coveredFadeColor) * Math.min(slideOffset, 1f));
            canvas.drawColor((alpha << 24) | (coveredFadeColor & 0xFFFFFF));
        }
        return drawn;
    }

    private boolean isOver(View view, MotionEvent ev) {
        int[] at = new int[2];
        int[] self = new int[2];
        view.getLocationOnScreen(at);
        getLocationOnScreen(self);
        float x = ev.getX() + self[0];
        float y = ev.getY() + self[1];
        return x >= at[0] && x < at[0] + view.getWidth() && y >= at[1] && y < at[1] + view.getHeight();
    }

    // A vertical move on the panel (or its drag view) is taken over from the children.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (!touchEnabled || panel == null || state == PanelState.HIDDEN) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragStartTop = -1;
            canDrag = isOver(dragView != null ? dragView : panel, ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canDrag && dragStartTop < 0) {
            float dy = ev.getY() - downY;
            boolean listScrolls = state == PanelState.EXPANDED
                    && (dy < 0 || (scrollableView != null && scrollableView.canScrollVertically(-1)));
            if (Math.abs(dy) > touchSlop && !listScrolls) {
                downY = ev.getY();
                dragStartTop = panel.getTop();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (!touchEnabled || panel == null || state == PanelState.HIDDEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a touch on the panel that no child took
                downY = ev.getY();
                dragStartTop = panel.getTop();
                return isOver(panel, ev);
            case MotionEvent.ACTION_MOVE:
                if (dragStartTop < 0) {
                    return false;
                }
                int lowest = hideWithFling ? getHeight() : topFor(0);
                int top = Math.max(topFor(1), Math.min(lowest, dragStartTop + (int) (ev.getY() - downY)));
                panel.offsetTopAndBottom(top - panel.getTop());
                state = PanelState.DRAGGING;
                slide(panel, top);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragStartTop < 0) {
                    return false;
                }
                settle(panel.getTop());
                return true;
        }
        return false;
    }

    // A released panel goes to the nearest state; pulled half its height below collapsed, it hides.
    private void settle(int top) {
        dragStartTop = -1;
        if (state != PanelState.DRAGGING) {
            return;
        }
        if (hideWithFling && top > topFor(0) + panelHeight / 2) {
            setPanelState(PanelState.HIDDEN);
            return;
        }
        PanelState nearest = PanelState.COLLAPSED;
        int distance = Math.abs(top - topFor(0));
        if (Math.abs(top - topFor(anchorPoint)) < distance) {
            nearest = PanelState.ANCHORED;
            distance = Math.abs(top - topFor(anchorPoint));
        }
        if (Math.abs(top - topFor(1)) < distance) {
            nearest = PanelState.EXPANDED;
        }
        setPanelState(nearest);
    }
}
