/*
 * Extends DrawerLayout to share horizontal swipes with the container two levels above it. When the
 * drawer is closed, a touch that starts within 10 px of the left edge asks that grandparent not to
 * intercept, unless the drawer is locked closed, in which case this layout declines the gesture.
 * While the drawer is open, every intercepted event renews that request. In onTouchEvent, a
 * rightward drag, or any drag while the drawer is open, renews it too, and a release hands
 * interception back. Both overrides write the same coordinate fields, so a down seen in either one
 * sets the origin for the move check.
 */
package com.evtetec.smarthome.view.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewParent;

public class DrawerLayoutInViewPager extends DrawerLayout {

    private static final String tag = "DrawerLayoutInViewPager";

    public DrawerLayoutInViewPager(Context context) {
        super(context);
    }

    public DrawerLayoutInViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutInViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Last coordinates seen for each action, shared by both overrides; only downx and movex affect
     * behaviour, through the drag direction in onTouchEvent.
     */
    float downx = 0;
    float downy = 0;
    float upx = 0;
    float upy = 0;
    float movex = 0;
    float movey = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only primary-pointer actions match the cases; any other action skips the switch and goes
        // straight to the open-drawer check.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downx = ev.getX();
                downy = ev.getY();
                // A touch near the left edge opens the drawer, so keep the outer pager from taking it
                if (!isDrawerOpen(Gravity.START) && downx < 10) {
                    // If the left drawer is locked closed, returning false skips the open-drawer
                    // check and DrawerLayout's interception, leaving the gesture to children and
                    // the outer container.
                    if (getDrawerLockMode(Gravity.LEFT) != LOCK_MODE_LOCKED_CLOSED) {
                        // The request goes to the grandparent, not the direct parent, so this view
                        // must be attached at least two levels deep or getParent() returns null
                        // and the call throws.
                        ViewParent viewGroup = getParent();
                        ViewParent viewGroup2 = viewGroup.getParent();
                        viewGroup2.requestDisallowInterceptTouchEvent(true);
                    } else {
                        return false;
                    }
                }
                break;
            // A cancelled or outside gesture closes every open drawer.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                closeDrawers();
                break;
            case MotionEvent.ACTION_UP:
                upx = ev.getX();
                upy = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                movex = ev.getX();
                movey = ev.getY();
                break;
        }
        // While the drawer is open, every intercepted event, moves and ups included, renews the
        // request, so the outer container cannot take over a gesture inside the open drawer.
        if (isDrawerOpen(Gravity.START)) {
            ViewParent viewGroup = getParent();
            ViewParent viewGroup2 = viewGroup.getParent();
            viewGroup2.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downx = ev.getX();
                downy = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                upx = ev.getX();
                upy = ev.getY();
                // On release, interception goes back to the grandparent so that the next gesture
                // can scroll it.
                ViewParent viewGroup = getParent();
                ViewParent viewGroup2 = viewGroup.getParent();
                viewGroup2.requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                movex = ev.getX();
                movey = ev.getY();
                // Example: down at x=5 and move to x=40 gives 35 > 0, so a rightward drag always
                // keeps the grandparent out; a leftward drag does so only while the drawer is
                // open, as when swiping it shut.
                float x = movex - downx;
                if (x > 0) {
                    ViewParent viewGroup1 = getParent();
                    ViewParent viewGroup3 = viewGroup1.getParent();
                    viewGroup3.requestDisallowInterceptTouchEvent(true);
                } else {
                    if (isDrawerOpen(Gravity.START)) {
                        ViewParent viewGroup4 = getParent();
                        ViewParent viewGroup5 = viewGroup4.getParent();
                        viewGroup5.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

}
