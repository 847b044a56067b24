package com.valvavo.hp.proliant.pricelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The price list's vertical scroller. While a row's spec scroller is touched, setNeedIntercept(false)
 * keeps this view from taking the touch, so that sideways drags reach the row.
 */
public class CustomScrollView extends ScrollView {

    private boolean needIntercept = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return needIntercept && super.onInterceptTouchEvent(ev);
    }
}
