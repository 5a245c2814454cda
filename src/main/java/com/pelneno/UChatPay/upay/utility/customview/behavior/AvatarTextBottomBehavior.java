/*
 * Moves and resizes a TextView as an AppBarLayout in the same CoordinatorLayout collapses, and
 * fades it out. Target position, size and toolbar height come from XML attributes or pixel
 * fallbacks. The first callback captures the start geometry in initProperties. Each later callback
 * turns the bar offset into a percentage that drives a square size, the X and Y position, and the
 * view's alpha.
 */
package com.pelneno.UChatPay.upay.utility.customview.behavior;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pelneno.UChatPay.R;

/**
 * Start values and deltas are captured once, on the first dependent change, and never refreshed.
 */
public class AvatarTextBottomBehavior extends CoordinatorLayout.Behavior<TextView> {
    private float finalXPosition;
    private float finalYPosition;
    private float finalHeight;
    private float finalToolbarHeight;

    private int startToolbarHeight,startHeight;
    private float amountOfToolbarToMove , amountOfImageToReduce;
    private float amountToMoveXPosition , amountToMoveYPosition;
    private boolean initialised = false;
    private int startXPositionImage,startYPositionImage;

    public AvatarTextBottomBehavior(Context context, AttributeSet attrs) {

        // When attrs is null, every target remains 0.
        if (attrs != null){

            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior);
            // The fallbacks are pixel values, matching what getDimension returns.
            finalXPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalXPosition, 160);
            finalYPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalYPosition, 50);
            finalHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalHeight, 800);
            finalToolbarHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalToolbarHeight, 50);
            styledAttributes.recycle();
        }
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull TextView child, @NonNull View dependency) {
        // Ties this behavior to any AppBarLayout sibling, so its movement triggers the callback
        // below.
        return dependency instanceof AppBarLayout;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull TextView child, @NonNull View dependency) {
        // Must precede the percentage math, which divides by amountOfToolbarToMove.
        initProperties(child,dependency);

        // Example: a bar height of 300, finalToolbarHeight of 50 and a bar Y of -50 give 250, so
        // the percentage is 50 * 100 / 250 = 20. Beyond a Y of -250 the clamp holds the percentage
        // at 100.
        float currentYPositionToolbar = dependency.getY()+startToolbarHeight;
        if (currentYPositionToolbar < finalToolbarHeight) {
            currentYPositionToolbar = finalToolbarHeight;
        }

        // how far the toolbar has collapsed, in percent
        float percentage = ((startToolbarHeight - currentYPositionToolbar) * 100) / amountOfToolbarToMove;

        // Interpolates one size toward finalHeight and applies it to both width and height, so the
        // view is square.
        float heightToReduce = (amountOfImageToReduce * percentage) / 100;



        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        layoutParams.width = (int)(startHeight - heightToReduce);
        layoutParams.height = (int)(startHeight - heightToReduce);
        child.setLayoutParams(layoutParams);

        // sizeText is the percentage still expanded. For example, 20 percent collapse gives 80, so
        // the alpha below is (80 - 60) / 40 = 0.5.
        float sizeText = 100-percentage;
        // Logs at error level on each callback.
        Log.e("check_data","size ="+sizeText);
        // X and Y each move by the percentage's share of start minus target, and land on the
        // targets at 100 percent.
        float reducePosition = (percentage * amountToMoveXPosition) / 100;
        float reduceYPosition = (percentage * amountToMoveYPosition) / 100;
        child.setX(startXPositionImage-reducePosition);
        child.setY(startYPositionImage-reduceYPosition);
        // hide the text once the toolbar has collapsed past 40 percent
        if (sizeText < 60){
            child.setAlpha(0);
        }else {
            // Values from 60 to 100 are mapped to an alpha of 0 to 1. At exactly 40 percent
            // collapse, sizeText is 60 and lands here.
            child.setAlpha((sizeText - 60) / 40f);
        }

        return true;
    }

    private void initProperties(TextView child, View dependency) {
        if (!initialised){
            // Runs once. The width serves as the start size, and start coordinates are truncated
            // to int.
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
