package evderix.finevolumev2;

import android.view.animation.Animation;

final class AnimationEndListener2 implements Animation.AnimationListener

{
	final MainVolumeActivity activity;
	AnimationEndListener2(MainVolumeActivity main)
	{
		this.activity=main;
	}
	@Override
	public final void onAnimationStart(Animation animation) {
		
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		
		// Selection state is refreshed only once the animation has finished.
		activity.refreshSelectedState();
		
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

}
