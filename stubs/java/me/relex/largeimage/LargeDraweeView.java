/*
 * Stand-in for me.relex.largeimage.LargeDraweeView, a large-image view library that no package
 * registry serves. It is a plain ImageView: the app only loads a bitmap into it (Glide), sets its alpha,
 * background and long-click listener, so nothing beyond the framework's ImageView is needed here.
 */
package me.relex.largeimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LargeDraweeView extends ImageView {
    public LargeDraweeView(Context context) {
        super(context);
    }

    public LargeDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
