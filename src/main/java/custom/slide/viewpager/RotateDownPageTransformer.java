package custom.slide.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Pages turn about their bottom centre as they move, like cards on a fan. */
public class RotateDownPageTransformer implements ViewPager.PageTransformer {

    /**
     * Tilt in degrees at position ±1; position 0.5 gives 10°.
     */
    private static final float MAX_ROTATE = 20f;

    @Override
    public void transformPage(View view, float position) {
        // Off-screen pages get their rotation reset so they show upright when they come back.
        if (position < -1 || position > 1) {
            view.setRotation(0f);
            return;
        }
        view.setPivotX(view.getWidth() * 0.5f);
        // The pivot is the bottom edge, so pages swing about their bottom centre.
        view.setPivotY(view.getHeight());
        view.setRotation(MAX_ROTATE * position);
    }
}
