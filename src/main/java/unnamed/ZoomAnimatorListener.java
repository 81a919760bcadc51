/*
 * Records the end state of an animateToFit zoom in a ViewState: the target scale, the view's
 * layout position and the scaled top-left corner, computed the same way ZoomTouchListener does.
 * Only the end callback writes anything, so a cancelled animation leaves the ViewState unchanged.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

final class ZoomAnimatorListener implements Animator.AnimatorListener {
    final ViewState viewState;
    final float targetScale;
    final View view;

    ZoomAnimatorListener(ViewState viewState, float targetScale, View view) {
        this.viewState = viewState;
        this.targetScale = targetScale;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        viewState.scale = targetScale;
        viewState.x = view.getLeft();
        viewState.y = view.getTop();

        viewState.savedX = ZoomTouchListener.computeX(view, viewState.scale);
        viewState.savedY = ZoomTouchListener.computeY(view, viewState.scale);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
