/*
 * Widget provider that builds one RemoteViews on each update. It wires a button to start
 * VolumeService, shows or hides an image depending on whether the app is unlocked, and pushes the
 * result to every widget id. Broadcasts go through the base dispatch first; then the current
 * volume extra is kept, 0 when absent.
 */
package evderix.finevolumev2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;


public class FineVolumeWidgetProvider extends AppWidgetProvider {
	int currentVolume = 0;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        Intent serviceIntent = new Intent(context.getApplicationContext(), VolumeService.class);
        serviceIntent.putExtra("evderix.finevolumecontrol.serviceoption", 7);       
	    // Tapping starts VolumeService with service option 7; FLAG_UPDATE_CURRENT reuses a
	    // matching pending intent and replaces its extras.
	    updateViews.setOnClickPendingIntent(R.id.WidgetButton2, PendingIntent.getService(context.getApplicationContext(), 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		context.getSystemService(Context.AUDIO_SERVICE);

		// Requires the application object to be GlobalState, or the cast throws.
		if(((GlobalState)(context.getApplicationContext())).unlocked == false) {	
			updateViews.setInt(R.id.WidgetImageViewRL, "setVisibility", View.GONE);
		} else {
			updateViews.setInt(R.id.WidgetImageViewRL, "setVisibility", View.VISIBLE);
		}
		
		if(appWidgetIds.length > 0) {
			for(int i : appWidgetIds) {
				appWidgetManager.updateAppWidget(i, updateViews);
			}
		}
		appWidgetManager.updateAppWidget(appWidgetIds, updateViews);
	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Bundle extras = intent != null ? intent.getExtras() : null;
		currentVolume = (extras != null) ? extras.getInt("evderix.finevolumecontrol.currentvolume") : 0;
	}
}
