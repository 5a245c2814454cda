/*
 * Moves a TextView and resizes it as a square while an AppBarLayout in the same CoordinatorLayout
 * collapses. Targets come from the AvatarImageBehavior attributes, with pixel fallbacks. The first
 * dependent change records the view's start position, its width and the bar height. Each callback
 * then interpolates size and position by the bar's collapse percentage.
 */
package com.pelneno.UChatPay.upay.utility.customview.behavior;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pelneno.UChatPay.R;

/**
 * startHeight is filled from the child's width. Start values and deltas are set once, on the first
 * callback.
 */
public class AvatarTextBehavior extends CoordinatorLayout.Behavior<TextView> {
    private float finalXPosition;
    private float finalYPosition;
    private float finalHeight;
    private float finalToolbarHeight;

    private int startToolbarHeight,startHeight;
    private float amountOfToolbarToMove , amountOfImageToReduce;
    private float amountToMoveXPosition , amountToMoveYPosition;
    private boolean initialised = false;
    private int startXPositionImage,startYPositionImage;

    public AvatarTextBehavior(Context context, AttributeSet attrs) {

        // Without attrs, every target stays 0.
        if (attrs != null){

            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior);
            // These fallbacks are raw pixel values, because getDimension returns pixels.
            finalXPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalXPosition, 160);
            finalYPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalYPosition, 50);
            finalHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalHeight, 800);
            finalToolbarHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalToolbarHeight, 50);
            styledAttributes.recycle();
        }
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull TextView child, @NonNull View dependency) {
        // Any AppBarLayout sibling triggers onDependentViewChanged when it moves.
        return dependency instanceof AppBarLayout;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull TextView child, @NonNull View dependency) {
        // This call must come first, because the percentage divides by amountOfToolbarToMove,
        // which it sets.
        initProperties(child,dependency);

        // Example: a bar height of 400, finalToolbarHeight of 50 and a bar Y of -175 give 225, so
        // the percentage is (400 - 225) * 100 / 350 = 50. Offsets past -350 are clamped to 100.
        float currentYPositionToolbar = dependency.getY()+startToolbarHeight;
        if (currentYPositionToolbar < finalToolbarHeight) {
            currentYPositionToolbar = finalToolbarHeight;
        }

        // how far the toolbar has collapsed, in percent
        float percentage = ((startToolbarHeight - currentYPositionToolbar) * 100) / amountOfToolbarToMove;

        // Width and height are both set from the starting width, so the view stays square. For
        // example, a width of 300, finalHeight at its 800 fallback and 50 percent give a delta of
        // -500, so the size becomes 300 + 250 = 550 px.
        float heightToReduce = (amountOfImageToReduce * percentage) / 100;

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        layoutParams.width = (int)(startHeight - heightToReduce);
        layoutParams.height = (int)(startHeight - heightToReduce);
        child.setLayoutParams(layoutParams);

        // Position moves linearly from the captured start to finalXPosition and finalYPosition,
        // and reaches them at 100 percent.
        float reducePosition = (percentage * amountToMoveXPosition) / 100;
        float reduceYPosition = (percentage * amountToMoveYPosition) / 100;
        child.setX(startXPositionImage-reducePosition);

        child.setY(startYPositionImage-reduceYPosition);
        TextView textView = child.findViewById(R.id.txt_chat_text);
        return true;
    }

    private void initProperties(TextView child, View dependency) {
        if (!initialised){
            // Runs once. It takes the width as the start size for both dimensions and truncates
            // the start coordinates to int.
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
