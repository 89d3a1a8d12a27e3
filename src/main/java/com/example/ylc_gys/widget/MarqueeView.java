/*
 * A TextView that keeps its text on one line and scrolls it endlessly as a marquee, without
 * needing real focus.
 */
package com.example.ylc_gys.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行滚动文字
 */
public class MarqueeView extends TextView {

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee loop without end.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * The marquee scrolls only in a focused view.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
