/*
 * Redraws every app widget id given in the start intent with a new widget_layout RemoteViews, then
 * stops itself.
 */
package evderix.finevolumev2;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;


public class UpdateWidgetService extends Service {
	
	@Override
	public void onStart(Intent intent, int startId) {		
	      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
	      
	      // The intent must carry EXTRA_APPWIDGET_IDS. With an empty array nothing is drawn.
	      int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	      if (appWidgetIds.length > 0)
	      {
		      for (int i : appWidgetIds) {     	  
		    	  // Update the widgets via the service
			      RemoteViews views = new RemoteViews(getPackageName(),R.layout.widget_layout);
			      appWidgetManager.updateAppWidget(i, views);
		      }
	      }
	      stopSelf();
		        super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns null, so the service is reached only through startService.
		return null;
	}
}
