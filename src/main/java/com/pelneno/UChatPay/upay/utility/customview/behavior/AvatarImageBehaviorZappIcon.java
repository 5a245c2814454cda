/*
 * Moves and narrows an ImageView in step with an AppBarLayout as the bar collapses inside a
 * CoordinatorLayout. The constructor reads the target position, size and toolbar height from
 * layout attributes, with pixel fallbacks. On the first dependent change, initProperties records
 * the child's starting geometry and the distance to travel. Each later callback turns the bar's
 * offset into a collapse percentage and interpolates width, X and Y from those start values toward
 * the targets.
 */
package com.pelneno.UChatPay.upay.utility.customview.behavior;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pelneno.UChatPay.R;

/**
 * Target values come from XML. Start values and deltas are captured once, on the first callback,
 * and reused after that, so later changes to the size of the child or the bar are not picked up.
 */
public class AvatarImageBehaviorZappIcon extends CoordinatorLayout.Behavior<ImageView>{
    private float finalXPosition;
    private float finalYPosition;
    private float finalHeight;
    private float finalWidth;
    private float finalToolbarHeight;

    private int startToolbarHeight,startHeight,startWidht;
    private float amountOfToolbarToMove , amountOfImageToReduce;
    private float amountOfImageToReduceWidth;
    private float amountToMoveXPosition , amountToMoveYPosition;
    private boolean initialised = false;
    private int startXPositionImage,startYPositionImage;

    public AvatarImageBehaviorZappIcon(Context context, AttributeSet attrs) {
        // Attributes are read only when attrs is non-null; otherwise every target keeps its
        // default of 0.
        if (attrs != null){
            float heightSquareImage = context.getResources().getDimension(R.dimen._350sdp);
            heightSquareImage = heightSquareImage / context.getResources().getDisplayMetrics().density;

            int defaultHeight = (int) context.getResources().getDimension(R.dimen._100sdp);
            // The default final width is the _60sdp dimension in pixels, truncated. For example,
            // 120.5 px gives 120.
            finalWidth = (int) context.getResources().getDimension(R.dimen._60sdp);

            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior);
            // getDimension returns pixels, and fallbacks such as 700 and 100 are used as raw pixel
            // values.
            finalXPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalXPosition, 700);
            finalYPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalYPosition, 0);
            finalHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalHeight, defaultHeight);
            // the width is read from the finalHeight attribute as well
            finalWidth = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalHeight, finalWidth);
            finalToolbarHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalToolbarHeight, 100);
            styledAttributes.recycle();
        }
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull ImageView child, @NonNull View dependency) {
        // Returning true for an AppBarLayout sibling makes the CoordinatorLayout call
        // onDependentViewChanged whenever that bar moves or resizes.
        return dependency instanceof AppBarLayout;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull ImageView child, @NonNull View dependency) {
        // Must run before the math below, because it sets startToolbarHeight and
        // amountOfToolbarToMove, which the percentage uses as its base and divisor.
        initProperties(child,dependency);

        // Example: a start height of 600, finalToolbarHeight of 100 and a bar Y of -250 give 350,
        // and the percentage is (600 - 350) * 100 / 500 = 50. A Y of -500 or lower is clamped and
        // gives 100. The formula expects the start height to exceed finalToolbarHeight so that the
        // divisor is positive.
        float currentYPositionToolbar = dependency.getY()+startToolbarHeight;
        if (currentYPositionToolbar < finalToolbarHeight) {
            currentYPositionToolbar = finalToolbarHeight;
        }

        // how far the toolbar has collapsed, in percent
        float percentage = ((startToolbarHeight - currentYPositionToolbar) * 100) / amountOfToolbarToMove;
        // Logs at error level on every callback.
        Log.e("progress",""+percentage);

        // The width shrinks linearly from startWidht to finalWidth. For example, a 400 px start, a
        // 120 px final width and 50 percent give 400 - 140 = 260 px. setLayoutParams then requests
        // a new layout.
        float heightToReduce = (amountOfImageToReduceWidth * percentage) / 100;


        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        layoutParams.width = (int)(startWidht - heightToReduce);
        child.setLayoutParams(layoutParams);


        // Each axis moves by its share of start minus target, so at 100 percent the view sits
        // exactly at finalXPosition and finalYPosition.
        float reducePosition = (percentage * amountToMoveYPosition) / 100;
        float reduceXPosition = (percentage * amountToMoveXPosition) / 100;
        child.setX(startXPositionImage-reduceXPosition);

        child.setY(startYPositionImage-reducePosition);

        // Returning true tells the CoordinatorLayout that the child's size or position changed.
        return true;
    }

    /**
     * The body runs only once, guarded by initialised. The start X and Y are truncated to int, and
     * each delta is start minus target. A target beyond the start makes a delta negative, so the
     * view grows or moves the other way.
     */
    private void initProperties(ImageView child, View dependency) {
        if (!initialised){
            startHeight = child.getHeight();
            startXPositionImage = (int)child.getX();
            startYPositionImage = (int) child.getY();
            startToolbarHeight = dependency.getHeight();
            amountOfToolbarToMove = startToolbarHeight - finalToolbarHeight;
            amountOfImageToReduce = startHeight - finalHeight;
            amountToMoveXPosition = startXPositionImage - finalXPosition;
            amountToMoveYPosition = startYPositionImage - finalYPosition;

            startWidht = child.getWidth();
            amountOfImageToReduceWidth = startWidht - finalWidth;
            initialised = true;
        }
    }
}
