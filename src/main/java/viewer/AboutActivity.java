/*
 * Shows the about screen with two actions: the privacy-policy text opens a browser view of a
 * policy page, and the OK button closes the activity.
 */
package viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dam.cctv.viewer.R;

import java.util.Locale;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_about);
		
		findViewById(R.id.text_privacy_policy).setOnClickListener(privacyPolicyListener);
		findViewById(R.id.btn_ok).setOnClickListener(closeListener);
	}
	
	View.OnClickListener privacyPolicyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			String urlString = "https://privacy.example/policy";
			// Only a Korean default locale switches to the Korean page; every other language gets
			// the default one.
			if(Locale.getDefault().getLanguage().equals("ko")) {
				urlString = "https://privacy.example/policy_ko";
			}
			
			Uri uri = Uri.parse(urlString);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}		
	};
	
	View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
}
