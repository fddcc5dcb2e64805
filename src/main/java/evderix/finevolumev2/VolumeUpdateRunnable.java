package evderix.finevolumev2;

final class VolumeUpdateRunnable implements Runnable

{
	final MainVolumeActivity activity;
	private final Double volume;
	VolumeUpdateRunnable(MainVolumeActivity main,Double i)
	{
		this.activity=main;
		this.volume=i;
	}
	
	public final void run() {
		
		// Posted to apply the dial scale captured when the runnable was made.
		activity.dialView.setAngle(this.volume.doubleValue());
		

		
		
		
	}

}
