/*
 * A RelativeLayout that carries one extra integer, set and read through setViewId and getViewId;
 * its three constructors pass straight to the parent and init has an empty body.
 */
package com.galvadex.cexmag.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelayteLayout extends RelativeLayout {

    /**
     * Holds 0 until setViewId is called.
     */
    private int m_nViewId;
    public CustomRelayteLayout(Context context) {
        super(context);
    }

    public CustomRelayteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelayteLayout(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    void init(Context context, AttributeSet attrs) {
    }

    public void setViewId(int nId) {
        m_nViewId = nId;
    }

    public int getViewId() {
        return m_nViewId;
    }
}
