package com.fenmevia.belribex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/** The surface a feed video is played on. */
public class BaseTextureView extends TextureView {
    public BaseTextureView(Context context) {
        super(context);
    }

    public BaseTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
