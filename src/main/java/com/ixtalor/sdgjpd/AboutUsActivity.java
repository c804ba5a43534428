/*
 * Shows an about screen with the installed version name and swaps this same activity's content to
 * an introduction screen and back. Both screens are set with setContentView, and onClick routes
 * their three clickable views: the about page's back button closes the activity, the introduction
 * row opens the introduction, and the introduction's back button rebuilds the about page.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于我们：版本信息，点击"介绍"一栏进入介绍页面
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showAboutUs();
	}

	// 关于我们页面
	private void showAboutUs() {
		// After every setContentView the listeners and version text must be set again, because the
		// views of the previous screen are replaced. This is why leaving the introduction calls
		// this whole method rather than only switching layouts.
		setContentView(R.layout.about_us);
		findViewById(R.id.about_us_title_back).setOnClickListener(this);
		findViewById(R.id.about_us_jieshao_RL).setOnClickListener(this);

		TextView banben = (TextView) findViewById(R.id.about_us_banben);
		try {
			// The version comes from the package manager entry for this app's own package. If that
			// lookup throws, the label keeps whatever text the layout gives it.
			banben.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 介绍页面
	private void showJieshao() {
		setContentView(R.layout.aboutusjieshao);
		findViewById(R.id.about_us_jieshao_title_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One switch covers the ids from both layouts. Only the current layout's views exist at
		// any time, so only they can have listeners.
		switch (v.getId()) {
		case R.id.about_us_title_back:
			finish();
			break;
		case R.id.about_us_jieshao_RL:
			showJieshao();
			break;
		case R.id.about_us_jieshao_title_back:
			showAboutUs();
			break;
		default:
			break;
		}
	}
}
