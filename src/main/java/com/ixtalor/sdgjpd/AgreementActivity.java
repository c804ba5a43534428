/*
 * Shows a bundled HTML page from the app's assets in a WebView, with a back image that closes the
 * screen. onCreate sets the layout before init looks up the views, because findViewById only finds
 * views once the layout is inflated.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

public class AgreementActivity extends Activity implements View.OnClickListener {
	private ImageView registration_agreement_back;
	private WebView registration_agreement_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		init();
	}
	
	public void init(){
		registration_agreement_back = (ImageView)findViewById(R.id.registration_agreement_back);
		registration_agreement_web = (WebView)findViewById(R.id.registration_agreement_web);
		registration_agreement_back.setOnClickListener(this);
		
		registration_agreement_web.setFocusable(true);
		registration_agreement_web.loadUrl("file:///android_asset/sdgjpd/userFuwu.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registration_agreement_back:
			finish();
			break;
		default:
			break;
		}
	}
}
