/*
 * Builds each frame's 3D turn from a Camera rotation, pivoting on the view's centre. Android must
 * call initialize before any frame runs, because that is where the centre is recorded. Each frame
 * then interpolates the angle, rotates the camera about the chosen axis and copies the result into
 * the frame's matrix.
 */
package com.mt.airad;

import android.app.Activity;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in 3D about its centre, around the x, y or z axis, from one
 * angle to another (degrees).
 * 
 */
final class FlipAnimation extends Animation {
    private final String axis;
    private final float fromDegrees;
    private final float toDegrees;
    private float centerX;
    private float centerY;
    private final Camera camera;

    FlipAnimation( Activity activity , String axis , float fromDegrees ,
            float toDegrees ) {
        this.axis = axis;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        camera = new Camera();
        // Keep the perspective alike on every screen density.
        camera.setLocation( 0 , 0 , -8 * activity.getResources()
                .getDisplayMetrics().density );
    }

    @Override
    public void initialize( int width , int height , int parentWidth ,
            int parentHeight ) {
        super.initialize( width , height , parentWidth , parentHeight );
        centerX = width / 2.0f;
        centerY = height / 2.0f;
    }

    @Override
    protected void applyTransformation( float interpolatedTime ,
            Transformation t ) {
        // Linear between the two angles: from 0 to 90 at interpolatedTime 0.5 gives 45 degrees.
        float degrees = fromDegrees + ( toDegrees - fromDegrees )
                * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding to the one before.
        camera.save();
        if ( axis.equals( "x" ) ) {
            camera.rotateX( degrees );
        } else if ( axis.equals( "y" ) ) {
            camera.rotateY( degrees );
        } else {
            camera.rotateZ( degrees );
        }
        camera.getMatrix( matrix );
        camera.restore();
        // Moving the centre to the origin before the rotation, and back after it, makes the turn
        // pivot on the centre instead of the top-left corner.
        matrix.preTranslate( -centerX , -centerY );
        matrix.postTranslate( centerX , centerY );
    }
}
