package com.mt.airad;

import android.view.View;
import android.view.animation.Animation;

final class RemoveViewListener implements Animation.AnimationListener {
    final boolean[] removeOnEnd;
    final View view;
    final AnimationHelper owner;

    RemoveViewListener( AnimationHelper owner , boolean[] removeOnEnd ,
            View view ) {
        this.owner = owner;
        this.removeOnEnd = removeOnEnd;
        this.view = view;
    }

    @Override
    public void onAnimationEnd( Animation animation ) {
        // Remove the view after its running of the animation, if the flag asks for it.
        if ( removeOnEnd.length != 0 && removeOnEnd[0] ) {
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
