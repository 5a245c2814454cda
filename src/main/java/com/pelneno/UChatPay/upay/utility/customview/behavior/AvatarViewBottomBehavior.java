/*
 * Slides a FrameLayout from its laid-out position toward a target offset while an AppBarLayout in
 * the same CoordinatorLayout collapses, without resizing it. Targets come from XML attributes,
 * with fallbacks. The first callback captures the start position and bar height. Each later
 * callback interpolates X and Y by the bar's collapse percentage.
 */
package com.pelneno.UChatPay.upay.utility.customview.behavior;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pelneno.UChatPay.R;

/**
 * Start values and deltas are set once, on the first dependent change.
 */
public class AvatarViewBottomBehavior extends CoordinatorLayout.Behavior<FrameLayout> {
    private float finalXPosition;
    private float finalYPosition;
    private float finalHeight;
    private float finalToolbarHeight;

    private int startToolbarHeight,startHeight;
    private float amountOfToolbarToMove , amountOfImageToReduce;
    private float amountToMoveXPosition , amountToMoveYPosition;
    private boolean initialised = false;
    private int startXPositionImage,startYPositionImage;

    public AvatarViewBottomBehavior(Context context, AttributeSet attrs) {

        // When attrs is null, every target stays 0.
        if (attrs != null){
            // Converts the _130sdp pixel size back to a density-independent count and truncates
            // it. For example, 390 px at density 3.0 gives 130. That number becomes the pixel
            // fallback for finalYPosition.
            int height = (int)(context.getResources().getDimension(R.dimen._130sdp) / context.getResources().getDisplayMetrics().density);

            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior);
            finalXPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalXPosition, 0);
            finalYPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalYPosition, height);
            finalHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalHeight, 800);
            finalToolbarHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalToolbarHeight, 50);
            styledAttributes.recycle();
        }
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull FrameLayout child, @NonNull View dependency) {
        // Movement of an AppBarLayout sibling triggers onDependentViewChanged.
        return dependency instanceof AppBarLayout;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull FrameLayout child, @NonNull View dependency) {
        // Must run first, because the percentage divides by amountOfToolbarToMove.
        initProperties(child,dependency);

        // Example: a bar height of 450, finalToolbarHeight of 50 and a bar Y of -100 give 350, so
        // the percentage is 100 * 100 / 400 = 25. Offsets past -400 clamp to 100.
        float currentYPositionToolbar = dependency.getY()+startToolbarHeight;
        if (currentYPositionToolbar < finalToolbarHeight) {
            currentYPositionToolbar = finalToolbarHeight;
        }

        // how far the toolbar has collapsed, in percent
        float percentage = ((startToolbarHeight - currentYPositionToolbar) * 100) / amountOfToolbarToMove;

        // Each axis moves by its share of start minus target. With a start Y of 200, a target of
        // 130 and 25 percent, Y becomes 200 - 17.5 = 182.5.
        float reducePosition = (percentage * amountToMoveXPosition) / 100;
        float reduceYPosition = (percentage * amountToMoveYPosition) / 100;
        child.setX(startXPositionImage-reducePosition);

        child.setY(startYPositionImage-reduceYPosition);

        // Returning true reports to the CoordinatorLayout that the child moved.
        return true;
    }

    private void initProperties(FrameLayout child, View dependency) {
        if (!initialised){
            // Runs once. The start coordinates are truncated to int, and the deltas are start
            // minus target.
            startHeight = child.getWidth();
            startXPositionImage = (int)child.getX();
            startYPositionImage = (int) child.getY();
            startToolbarHeight = dependency.getHeight();
            amountOfToolbarToMove = startToolbarHeight - finalToolbarHeight;
            amountOfImageToReduce = startHeight - finalHeight;
            amountToMoveXPosition = startXPositionImage - finalXPosition;
            amountToMoveYPosition = startYPositionImage - finalYPosition;
            initialised = true;
        }
    }
}
