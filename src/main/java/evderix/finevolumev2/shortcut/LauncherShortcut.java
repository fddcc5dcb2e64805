/*
 * Serves two flows, chosen by how the activity is started. When a launcher asks to create a
 * shortcut, it lists the four profile names from the application state, and
 * ProfileItemClickListener turns the chosen row into the shortcut result. When started from such a
 * shortcut, it reads the profile index from the extras, asks VolumeService to apply it, shows a
 * toast and closes without animation. Either flow's screen is closed in onPause once it leaves the
 * foreground.
 */
package evderix.finevolumev2.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Toast;

import evderix.finevolumev2.GlobalState;
import evderix.finevolumev2.R;
import evderix.finevolumev2.VolumeService;

public class LauncherShortcut extends Activity {
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          
          // The create-shortcut action marks the picker flow; any other start is treated as a
          // shortcut being launched.
          if ( Intent.ACTION_CREATE_SHORTCUT.equals(this.getIntent().getAction()) ) {
        	  setContentView(R.layout.profile_shortcut);
        		  	  
        	  LinearLayout mainLL = (LinearLayout)this.findViewById(R.id.profileshortcutLL1);
        	  mainLL.setOnClickListener( new FinishOnClickListener(this) );
        	  
        	  ListView mainListview = (ListView)this.findViewById(R.id.profileShortcutListview1);
    			GlobalState gs = (GlobalState)this.getApplicationContext();
    			// Only the first four names are listed, so list rows 0 to 3 line up with the
    			// profile indexes the item listener accepts.
    			String[] names = {gs.profileNames[0], gs.profileNames[1], gs.profileNames[2], gs.profileNames[3]};
    			mainListview.setAdapter(new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_list_item_1, names));
    			mainListview.setOnItemClickListener( new ProfileItemClickListener(this) );
		  } else {
			  
			  LinearLayout mainLL = new LinearLayout(this.getApplicationContext());
			  LayoutParams mainLLlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	  mainLL.setLayoutParams(mainLLlp);
			  setContentView(mainLL);
			  
			  // Stays 0 when the extras lack the key.
			  int profile = 0;

				Bundle extras = this.getIntent().getExtras();
				if (extras != null) {
					profile = extras.getInt("evderix.finevolumecontrol.setprofile", 0);
				} else {
					this.finish();
				}
				Intent intent = new Intent(this.getApplicationContext(), VolumeService.class);
				intent.putExtra("evderix.finevolumecontrol.serviceoption", 10);
				intent.putExtra("evderix.finevolumecontrol.setprofile", profile);
				this.startService(intent);
            	// The index is zero-based, so profile 0 is announced as "Setting profile 1".
            	Toast.makeText(this.getApplicationContext(), "Setting profile " + (profile+1), Toast.LENGTH_SHORT).show();
            	this.overridePendingTransition(0, 0); // No animation
            	this.finish(); 
		  }
     }
     @Override
 	protected void onPause() {
 		super.onPause();
 		// Finishing here closes whichever screen is showing as soon as it loses the foreground.
 		this.finish();
 	}
}
