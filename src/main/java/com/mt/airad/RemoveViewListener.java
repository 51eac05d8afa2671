package com.mt.airad;

import android.view.View;
import android.view.animation.Animation;

final class RemoveViewListener implements Animation.AnimationListener {
    final boolean[] hasChildren;
    final View view;
    final AnimationHelper owner;

    RemoveViewListener( AnimationHelper owner , boolean[] hasChildren ,
            View view ) {
        this.owner = owner;
        this.hasChildren = hasChildren;
        this.view = view;
    }

    @Override
    public void onAnimationEnd( Animation animation ) {
        // Remove the view after its running of the animation, if the flag asks for it.
        if ( hasChildren.length != 0 && hasChildren[0] ) {
            // The this.view field connects to the ad view, and here
            // this relationship is removed.
            BannerView parent = (BannerView) view.getParent();
            if ( parent != null ) {
                parent.removeView( view );
            }
        }
    }

    @Override
    public void onAnimationRepeat( Animation animation ) {
    }

    @Override
    public void onAnimationStart( Animation animation ) {
    }
}
