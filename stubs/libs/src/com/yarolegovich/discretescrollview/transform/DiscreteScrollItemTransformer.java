// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview): how an item looks at a given distance from the centre.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    /** position: 0 for the centred item, -1 / 1 one item width to the left / right (clamped). */
    void transformItem(View item, float position);
}
