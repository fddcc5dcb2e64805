package evderix.finevolumev2;

import android.view.animation.Animation;

final class PulseUpEndListener implements Animation.AnimationListener

{
	final MainVolumeActivity activity;
	PulseUpEndListener(MainVolumeActivity main)
	{
		this.activity=main;
	}
	@Override
	public final void onAnimationStart(Animation animation) {
		
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		
		// The pulse down starts only once the pulse up has finished.
		MainVolumeActivity.pulseDownPresetButtons(activity);
		
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		
	}

}
