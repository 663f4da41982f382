package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades a view to alpha over duration ms. A view to be shown is made visible before the fade, a
 * view to be hidden gets its visibility when the fade ends.
 */
public class ViewAnimator {

    public static void animate(final View view, final int visibility, float alpha, int duration) {
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().setDuration(duration).alpha(alpha).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
            }
        });
    }
}
