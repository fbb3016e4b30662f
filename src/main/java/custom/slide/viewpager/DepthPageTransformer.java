package custom.slide.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/** A page leaving to the left slides away; one coming from the right grows up from behind. */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    /**
     * Pages coming in from the right start at this scale; position 1 gives 0.75 and position 0.5
     * gives 0.875.
     */
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        // Pages fully off screen are only hidden; their translation and scale are left as they
        // were.
        if (position < -1 || position > 1) {
            view.setAlpha(0f);
        } else if (position <= 0) {
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else {
            view.setAlpha(1 - position);
            // This cancels the pager's own slide, so the incoming page stays in place behind the
            // current one.
            view.setTranslationX(view.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
