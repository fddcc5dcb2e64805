/*
 * Shows a four-page introduction loaded from the HTML assets intro1 to intro4 in a WebView. Next
 * and Back move pageIndex, and showPage then updates the page, the counter, the Next label and the
 * title. Opening the activity stores shownQuickStart as true in the default preferences.
 */
package evderix.finevolumev2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuickStart extends Activity implements View.OnClickListener{

	int pageIndex;
	WebView webView;
	TextView pageNumber, titleText;
	Button nextButton, backButton;
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	
		pageIndex=1;
		setContentView(R.layout.quickstart);
		webView = (WebView)findViewById(R.id.webView1);
		webView.loadUrl("file:///android_asset/intro1.html");
		
		//bind the buttons
		nextButton = (Button)findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		// Back starts disabled because the tour opens on page 1.
		backButton.setEnabled(false);
		LinearLayout ll = (LinearLayout)findViewById(R.id.buttonLayout);
		ll.setBackgroundColor(Color.WHITE);
		
		pageNumber=(TextView)findViewById(R.id.pagenumber);
		titleText = (TextView)findViewById(R.id.titletext);
		pageNumber.setText("1/4");
	
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
	    SharedPreferences.Editor editor = sharedPref.edit();
	    // commit writes the flag straight away, so it is stored even if the tour is left early.
	    editor.putBoolean("shownQuickStart", true);
	    editor.commit();
	}
	
	/**
	 * Clamps newPage to the range 1 to 4, so 5 becomes 4 and 0 becomes 1, then loads that page. On
	 * page 4 Next reads Finish, and Back is enabled only above page 1.
	 */
	private void showPage(int newPage)
	{
		if (newPage>4)
			newPage = 4;
		else if (newPage<=0)
			newPage=1;
		webView.loadUrl("file:///android_asset/intro"+newPage+".html");
		pageNumber.setText(newPage+"/4");
		if (newPage==4)
			nextButton.setText("Finish");
		else
			nextButton.setText("Next");
		if (newPage==1)
			backButton.setEnabled(false);
		if (newPage>1)
			backButton.setEnabled(true);
		
		switch(newPage)
		{
		case 1: titleText.setText("Introduction");
			break;
		case 2:	titleText.setText("Volume Sliders");
			break;
		case 3: titleText.setText("Profiles");
			break;
		case 4:	titleText.setText("Tips");
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.nextButton:
			// Next past page 4 clamps pageIndex back to 4 and finishes, and showPage still runs
			// while the activity closes.
			pageIndex++;
			if (pageIndex > 4){
				pageIndex=4;
				finish();
			}
			showPage(pageIndex);
			break;
		case R.id.backButton:
			// Back below page 1 clamps pageIndex to 1 and finishes without redrawing.
			pageIndex--;
			if (pageIndex <=0){
				pageIndex=1;
				finish();
			}
			else
			showPage(pageIndex);
			break;
		
		}
		
	}
}
