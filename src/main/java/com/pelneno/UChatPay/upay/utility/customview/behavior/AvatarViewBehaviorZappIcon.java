/*
 * Shrinks the width of a ConstraintLayout, moves it vertically and fades an inner text view as an
 * AppBarLayout in the same CoordinatorLayout collapses. The constructor sets the targets from XML
 * attributes or pixel and dimension defaults. On the first callback, initProperties captures the
 * start geometry. Each later callback maps the bar offset to a percentage that drives the width,
 * the Y position and the alpha of the view with id txt_chat_text.
 */
package com.pelneno.UChatPay.upay.utility.customview.behavior;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pelneno.UChatPay.R;

/**
 * Start values and deltas are captured once, on the first dependent change, and reused for every
 * later callback.
 */
public class AvatarViewBehaviorZappIcon extends CoordinatorLayout.Behavior<ConstraintLayout>{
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

    public AvatarViewBehaviorZappIcon(Context context, AttributeSet attrs) {
        // Without attrs, the targets all stay 0, including finalWidth.
        if (attrs != null){
            float heightSquareImage = context.getResources().getDimension(R.dimen._350sdp);
            heightSquareImage = heightSquareImage / context.getResources().getDisplayMetrics().density;

            int defaultHeight = (int) context.getResources().getDimension(R.dimen._100sdp);
            // The default final width is the _20sdp dimension in pixels, truncated. For example,
            // 40.5 px gives 40.
            finalWidth = (int) context.getResources().getDimension(R.dimen._20sdp);

            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior);
            // Fallbacks such as 750 and 20 are raw pixels, because getDimension returns pixel
            // values.
            finalXPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalXPosition, 750);
            finalYPosition = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalYPosition, 20);
            finalHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalHeight, defaultHeight);
            // the width is read from the finalHeight attribute as well
            finalWidth = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalHeight, finalWidth);
            finalToolbarHeight = styledAttributes.getDimension(R.styleable.AvatarImageBehavior_finalToolbarHeight, 100);
            styledAttributes.recycle();
        }
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull ConstraintLayout child, @NonNull View dependency) {
        // Any AppBarLayout sibling becomes the dependency whose movement triggers
        // onDependentViewChanged.
        return dependency instanceof AppBarLayout;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull ConstraintLayout child, @NonNull View dependency) {
        // Must run first, because it sets the start height and the divisor used by the percentage.
        initProperties(child,dependency);

        // Example: a bar height of 500, finalToolbarHeight of 100 and a bar Y of -100 give 400, so
        // the percentage is 100 * 100 / 400 = 25. At a Y of -400 or lower the clamp fixes it at
        // 100.
        float currentYPositionToolbar = dependency.getY()+startToolbarHeight;
        if (currentYPositionToolbar < finalToolbarHeight) {
            currentYPositionToolbar = finalToolbarHeight;
        }

        // how far the toolbar has collapsed, in percent
        float percentage = ((startToolbarHeight - currentYPositionToolbar) * 100) / amountOfToolbarToMove;
        // Logs at error level on every callback.
        Log.e("progress",""+percentage);

        // The width shrinks linearly toward finalWidth. For example, a start of 300 px, a final of
        // 60 px and 25 percent give 300 - 60 = 240 px. The height is left to layout.
        float heightToReduce = (amountOfImageToReduceWidth * percentage) / 100;


        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        layoutParams.width = (int)(startWidht - heightToReduce);
        child.setLayoutParams(layoutParams);


        // Only the vertical position is set here, so the child's X stays where layout placed it.
        float reducePosition = (percentage * amountToMoveYPosition) / 100;

        child.setY(startYPositionImage-reducePosition);
        // The child must contain a view with id txt_chat_text, otherwise the setAlpha calls below
        // throw NullPointerException.
        View viewById = child.findViewById(R.id.txt_chat_text);

        // hide the text once the toolbar has collapsed past 40 percent
        float sizeText = 100-percentage;
        // Example: 25 percent collapse gives a sizeText of 75 and an alpha of (75 - 60) / 40 =
        // 0.375. At 50 percent the alpha is 0.
        if (sizeText < 60){
            viewById.setAlpha(0);
        }else {
            // At exactly 40 percent collapse, sizeText is 60 and takes this branch. Values from
            // 60 to 100 map to alpha 0 to 1.
            viewById.setAlpha((sizeText - 60) / 40f);
        }
        return true;
    }

    private void initProperties(ConstraintLayout child, View dependency) {
        if (!initialised){
            // Runs once. It records the height, the width, the truncated X and Y, and the bar
            // height, and derives each delta as start minus target.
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
