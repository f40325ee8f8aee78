package com.cloud.classroom.pad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view that ViewAttributeUtils can place on the design grid.
 */
public class PaintView extends View {

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
