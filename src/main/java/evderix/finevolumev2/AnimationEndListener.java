/*
 * Animation listener that hides the main activity's preset buttons when an animation finishes;
 * start and repeat events do nothing.
 */
package evderix.finevolumev2;

import android.view.animation.Animation;

final class AnimationEndListener
  implements Animation.AnimationListener
{
  final MainVolumeActivity activity;

  AnimationEndListener(MainVolumeActivity activity)
  {
    this.activity = activity;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.activity.hidePresetButtons();
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
