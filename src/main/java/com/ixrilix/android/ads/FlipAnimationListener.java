package com.ixrilix.android.ads;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/** 翻转动画的后半段: 显示新图片, 从90度转回0度 */
final class FlipAnimationListener implements Animation.AnimationListener
{
    final ContentView view;
    final Bitmap bitmap;

    FlipAnimationListener(ContentView view, Bitmap bitmap)
    {
        this.view = view;
        this.bitmap = bitmap;
    }

    public final void onAnimationEnd(Animation anim)
    {
        view.imageView.setImageBitmap(bitmap);

        final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, view.getWidth() / 2.0f,
                view.getHeight() / 2.0f, 310.f, false);
        rotation.setDuration(750);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(rotation);
    }

    public final void onAnimationRepeat(Animation anim) {}

    public final void onAnimationStart(Animation anim) {}
}
