/*
 * Builds paired show and hide animations for the banner's web views and plays them when ads
 * change. A type code picked at random from one of two lists is turned by prepareAnimations into
 * the showAnimation and hideAnimation fields, which showView and hideView then start. Those fields
 * are overwritten on every pick, so an animation must be prepared just before it is used. Which
 * web view is shown or hidden depends on child index. BannerView keeps its background image first
 * and its click image last, and inserts web views between them.
 */
package com.mt.airad;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

import java.util.Random;

final class AnimationHelper {
    /**
     * Length in milliseconds of every slide and flip; the alpha steps use a separate 400 ms.
     */
    protected final long duration = 1000;
    private Activity activity = null;
    /**
     * Type codes used when a single web view is involved; nextInt(3) returning 2 selects
     * ANIMATION_DEFAULT, a vertical slide.
     */
    private int[] enterTypes = new int[] { 12, 13, ANIMATION_DEFAULT };
    /**
     * Type codes used when an old and a new web view are swapped at the same time.
     */
    private int[] fadeTypes = { 20, 16, 17, 18 };
    private AnimationSet showAnimation = null;
    private AnimationSet hideAnimation = null;

    // Define animation direction
    public static final int ANIMATION_DEFAULT = 11;

    protected AnimationHelper(Activity activity) {
        this.activity = activity;
    }

    private void chooseRandomAnimation() {
        int randomIndex = new Random().nextInt(enterTypes.length);
        prepareAnimations(enterTypes[randomIndex]);
    }

    /**
     * Each TranslateAnimation takes fromX, toX, fromY and toY as fractions of the view's own size,
     * so 1.0 is one full width or height. A code with no case gets empty sets, which run without
     * any movement.
     */
    private void prepareAnimations(int type) {
        switch (type) {
            // Show rises from one height below its place; hide drops down by one height.
            case ANIMATION_DEFAULT:
                showAnimation = new AnimationSet(true);
                hideAnimation = new AnimationSet(true);
                Animation moveInAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                Animation moveOutAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
                moveOutAnimation.setInterpolator(new AccelerateInterpolator(4.0f));
                moveInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                moveInAnimation.setDuration(duration);
                moveOutAnimation.setDuration(duration);
                showAnimation.addAnimation(moveInAnimation);
                hideAnimation.addAnimation(moveOutAnimation);

                break;

            // Show enters from one width to the left; hide leaves one width to the right.
            case 12:
                showAnimation = new AnimationSet(true);
                hideAnimation = new AnimationSet(true);
                Animation moveInAnimation4 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                Animation moveOutAnimation3 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                moveOutAnimation3.setInterpolator(new AccelerateInterpolator(4.0f));
                moveInAnimation4.setInterpolator(new AccelerateDecelerateInterpolator());
                moveInAnimation4.setDuration(duration);
                moveOutAnimation3.setDuration(duration);
                showAnimation.addAnimation(moveInAnimation4);
                hideAnimation.addAnimation(moveOutAnimation3);

                break;

            // Show enters from the right; hide leaves to the left.
            case 13:
                showAnimation = new AnimationSet(true);
                hideAnimation = new AnimationSet(true);

                Animation moveInAnimation3 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                Animation moveOutAnimation2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                moveInAnimation3.setInterpolator(new AccelerateInterpolator(4.0f));
                moveOutAnimation2.setInterpolator(new AccelerateInterpolator(4.0f));
                moveInAnimation3.setDuration(duration);
                moveOutAnimation2.setDuration(duration);
                showAnimation.addAnimation(moveInAnimation3);
                hideAnimation.addAnimation(moveOutAnimation2);


                break;

            // Hide slides left while its alpha falls from 1.0 to 0.8 over the first 400 ms. Show
            // slides in from the right while fading in from 0 to 1.
            case 16:
                hideAnimation = new AnimationSet(true);
                Animation moveOutAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                moveOutAnim.setDuration(duration);
                hideAnimation.addAnimation(moveOutAnim);
                Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.8f);
                fadeOutAnim.setDuration(400);
                hideAnimation.addAnimation(fadeOutAnim);

                showAnimation = new AnimationSet(true);
                Animation moveInAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                moveInAnim.setDuration(duration);
                showAnimation.addAnimation(moveInAnim);
                Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
                fadeInAnim.setDuration(400);
                showAnimation.addAnimation(fadeInAnim);

                break;

            // Show enters from the left and hide leaves to the right; both alpha steps run from
            // 1.0 to 1.0, so opacity does not change.
            case 17:
                showAnimation = new AnimationSet(true);
                Animation moveInAnim2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                moveInAnim2.setDuration(duration);
                showAnimation.addAnimation(moveInAnim2);
                Animation fadeInAnim2 = new AlphaAnimation(1.0f, 1.0f);
                fadeInAnim2.setDuration(400);
                showAnimation.addAnimation(fadeInAnim2);

                hideAnimation = new AnimationSet(true);
                Animation moveOutAnim2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                moveOutAnim2.setDuration(duration);
                hideAnimation.addAnimation(moveOutAnim2);
                Animation fadeOutAnim2 = new AlphaAnimation(1.0f, 1.0f);
                fadeOutAnim2.setDuration(400);
                hideAnimation.addAnimation(fadeOutAnim2);

                break;

            // Show rises from below and hide leaves upward by one height; the alpha steps again
            // leave opacity unchanged.
            case 18:
                showAnimation = new AnimationSet(true);
                Animation moveInAnim3 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                moveInAnim3.setDuration(duration);
                showAnimation.addAnimation(moveInAnim3);
                Animation fadeInAnim3 = new AlphaAnimation(1.0f, 1.0f);
                fadeInAnim3.setDuration(400);
                showAnimation.addAnimation(fadeInAnim3);

                hideAnimation = new AnimationSet(true);
                Animation moveOutAnim3 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
                moveOutAnim3.setDuration(duration);
                hideAnimation.addAnimation(moveOutAnim3);
                Animation fadeOutAnim3 = new AlphaAnimation(1.0f, 1.0f);
                fadeOutAnim3.setDuration(400);
                hideAnimation.addAnimation(fadeOutAnim3);

                break;

            // FlipAnimation gets the activity, axis "y" and the angles 90 to 0 for show and 0 to
            // -90 for hide, with fillAfter set on each.
            case 20:
                showAnimation = new AnimationSet(true);
                hideAnimation = new AnimationSet(true);

                FlipAnimation frontAnim = new FlipAnimation(activity, "y", 90, 0);
                frontAnim.setFillAfter(true);

                FlipAnimation backAnim = new FlipAnimation(activity, "y", 0, -90);
                backAnim.setFillAfter(true);

                frontAnim.setDuration(duration);
                backAnim.setDuration(duration);

                // Set the In and Out animations
                showAnimation.addAnimation(frontAnim);
                hideAnimation.addAnimation(backAnim);
                break;

            default:
                showAnimation = new AnimationSet(true);
                hideAnimation = new AnimationSet(true);
                break;
        }
    }

    /**
     * Acts only on a visible view, so a second call on a view that is already hidden does nothing.
     * The view becomes INVISIBLE at once, yet the hide animation still plays, because a parent
     * draws a child that has an animation attached. When it ends, the view is left hidden.
     * RemoveViewListener receives the remove flags and the view.
     */
    private void hideView(View view, boolean... remove) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new RemoveViewListener(this, remove, view));
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Acts only on a view that is not yet visible. The listener is attached before the start so it
     * is in place for the first callback, and it carries the reload flag.
     */
    private void showView(WebView view, boolean reload) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.setFocusable(false);
            showAnimation.setAnimationListener(new WebViewReloadListener(this, reload, view));
            view.startAnimation(showAnimation);
        }
    }

    /**
     * With exactly three children (background, one web view, click image), the lone web view at
     * index 1 is hidden using the hide animation of a random type from enterTypes; any other child
     * count does nothing.
     */
    protected final void animateIn(BannerView banner) {
        if (banner.getChildCount() == 3) {
            chooseRandomAnimation();
            hideView(banner.getChildAt(1));
        }
    }

    // Transition between ads
    protected final void animateTransition(BannerView banner, boolean reload) {
        // Three children means the new web view is the only one, at index 1, so it is shown with
        // an animation from enterTypes.
        if (banner.getChildCount() == 3) {
            chooseRandomAnimation();
            showView((WebView) banner.getChildAt(1), reload);
        }

        // Four children means the old web view sits at index 1 and the new one at index 2. A fade
        // type is chosen so that the new view's show and the old view's hide run together.
        if (banner.getChildCount() == 4) {
            int randomIndex = new Random().nextInt(fadeTypes.length);
            prepareAnimations(fadeTypes[randomIndex]);
            showView((WebView) banner.getChildAt(2), reload);
            hideView(banner.getChildAt(1));
        }
    }
}
