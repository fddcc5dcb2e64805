package evderix.triallicensinggdocs;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the layout referenced by LayoutIds.mainLayout and does nothing else.
 */
public class main extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mainLayout);
    }
}
