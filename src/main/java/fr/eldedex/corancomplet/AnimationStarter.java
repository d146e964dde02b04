/*
 * Runnable that starts an animation on a view it holds only through a WeakReference, so a queued
 * run does not keep the view alive, and does nothing once the view is collected, the animation is
 * null or the view is GONE.
 */
package fr.eldedex.corancomplet;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
  private final WeakReference<View> viewRef;
  private final Animation animation;

  public AnimationStarter(View view, Animation animation) {
    viewRef = new WeakReference<View>(view);
    this.animation = animation;
  }

  public final void run() {
    View view = viewRef.get();
    // A gone view is not animated.
    if (view != null && animation != null && view.getVisibility() != View.GONE) {
      view.startAnimation(animation);
    }
  }
}
