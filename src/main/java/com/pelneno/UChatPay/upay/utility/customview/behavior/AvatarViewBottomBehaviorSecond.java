/*
 * Slides a FrameLayout toward a target offset and fades two inner views as an AppBarLayout in the
 * same CoordinatorLayout collapses. The constructor reads targets from XML attributes, or falls
 * back to pixel values. The first callback captures the start position and bar height. Each later
 * callback derives a collapse percentage that drives X, Y and the alpha of the views with ids
 * view_top and view_top1.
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
 * Start values and deltas are captured once, on the first dependent change, and not refreshed.
 */
public class AvatarViewBottomBehaviorSecond extends CoordinatorLayout.Behavior<FrameLayout> {
    private float finalXPosition;
    private float finalYPosition;
    private float finalHeight;
    private float finalToolbarHeight;

    private int startToolbarHeight,startHeight;
    private float amountOfToolbarToMove , amountOfImageToReduce;
    private float amountToMoveXPosition , amountToMoveYPosition;
    private boolean initialised = false;
    private int startXPositionImage,startYPositionImage;

    public AvatarViewBottomBehaviorSecond(Context context, AttributeSet attrs) {

        // Without attrs, every target stays 0.
        if (attrs != null){
            // The _90sdp pixel size divided by density and truncated. For example, 270 px at
            // density 3.0 gives 90. Negated, it becomes the fallback finalYPosition, so by default
            // the view moves to that many pixels above the parent's top.
            int height = (int)(context.getResources().getDimension(R.dimen._90sdp) / context.getResources().getDisplayMetrics().density);

            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior);
            finalXPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalXPosition, 0);
            finalYPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalYPosition, -height);
            finalHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalHeight, 800);
            finalToolbarHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalToolbarHeight, 50);
            styledAttributes.recycle();
        }
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull FrameLayout child, @NonNull View dependency) {
        // Any AppBarLayout sibling's movement triggers the callback below.
        return dependency instanceof AppBarLayout;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull FrameLayout child, @NonNull View dependency) {
        // Must precede the percentage, which divides by the amountOfToolbarToMove it sets.
        initProperties(child,dependency);

        // Example: a bar height of 350, finalToolbarHeight of 50 and a bar Y of -60 give 290, so
        // the percentage is 60 * 100 / 300 = 20. Past a Y of -300 the clamp gives 100.
        float currentYPositionToolbar = dependency.getY()+startToolbarHeight;
        if (currentYPositionToolbar < finalToolbarHeight) {
            currentYPositionToolbar = finalToolbarHeight;
        }

        // how far the toolbar has collapsed, in percent
        float percentage = ((startToolbarHeight - currentYPositionToolbar) * 100) / amountOfToolbarToMove;

        // Interpolates from the start position to the targets, and arrives exactly at 100 percent.
        float reducePosition = (percentage * amountToMoveXPosition) / 100;
        float reduceYPosition = (percentage * amountToMoveYPosition) / 100;
        child.setX(startXPositionImage-reducePosition);

        child.setY(startYPositionImage-reduceYPosition);
        // Both ids must exist inside the child, otherwise the setAlpha calls throw
        // NullPointerException.
        View view_top = child.findViewById(R.id.view_top);
        View view_top1 = child.findViewById(R.id.view_top1);

        // Example: 20 percent collapse gives a sizeText of 80 and a view_top1 alpha of (80 - 60) /
        // 40 = 0.5.
        float sizeText = 100-percentage;
        // view_top1 fades out as the bar collapses to 40 percent, and stays hidden beyond.
        if (sizeText < 60){
            view_top1.setAlpha(0);
        }else {
            view_top1.setAlpha((sizeText - 60) / 40f);
        }
        // view_top is visible only within the first 1 percent, where its alpha runs from 1 down to
        // 0.99. Any further collapse hides it at once.
        if (percentage > 1){
            view_top.setAlpha(0);
        }else {
            view_top.setAlpha(sizeText / 100);
        }

        return true;
    }

    private void initProperties(FrameLayout child, View dependency) {
        if (!initialised){
            // Runs once. The width is stored as the start size, the coordinates are truncated to
            // int, and each delta is start minus target.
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
