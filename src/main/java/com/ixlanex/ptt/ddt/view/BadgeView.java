/*
 * Wraps a target view in a private FrameLayout subclass placed at the target's old index with its
 * layout params, and adds the badge as that frame's next child. A second BadgeView on the same
 * target finds the frame and removes each child after the first, the earlier badge, before adding
 * itself. show() sets gravity from the chosen corner with a 5 dp margin and makes the badge
 * visible; hide() hides it again.
 */
package com.ixlanex.ptt.ddt.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small label drawn over a corner of a target view. The target is wrapped in a FrameLayout
 * that takes its place in the parent; a later badge on the same target reuses that frame and
 * replaces the earlier badge. The badge starts hidden.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Read only by show(), so a new position takes effect on the next show().
     */
    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
        int pad = dip(5);
        setPadding(pad, 0, pad, 0);
        setVisibility(View.GONE);
        attach(target);
    }

    private void attach(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container;
        // Only the private BadgeContainer type marks frames made here, so a plain FrameLayout
        // parent is wrapped, not reused.
        if (parent instanceof BadgeContainer) {
            container = (BadgeContainer) parent;
            // Child 0 is the target; each later child is an older badge.
            container.removeViews(1, container.getChildCount() - 1);
        } else {
            container = new BadgeContainer(getContext());
            // The container takes the target's index and layout params so the parent lays it out
            // where the target was; the target must already have a parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, lp);
            container.addView(target);
        }
        container.addView(this);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    public void show() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = dip(5);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            // Any other value, POSITION_TOP_RIGHT included, places the badge top right.
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dip(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }

    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
