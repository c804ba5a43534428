package com.ixtalor.sdgjpd;

import static com.ixtalor.sdgjpd.AppTestSupport.next;
import static com.ixtalor.sdgjpd.AppTestSupport.start;
import static com.ixtalor.sdgjpd.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixtalor.sdgjpd.utils.ApplicationHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static void saveLogin(String username, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("CustomerLoginInfo", Context.MODE_PRIVATE).edit()
				.putString("username", username).putString("password", password).commit();
	}

	@Test
	public void splashLogsInAndHomeShowsTheServersContent() {
		saveLogin("tester", "123456");
		SplashActivity splash = start(SplashActivity.class, new Intent());
		MainActivity home = next(splash, MainActivity.class);
		assertEquals("true", home.getIntent().getStringExtra("autologin"));
		assertEquals("10001", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());

		waitUntil(() -> ((TextView) home.findViewById(R.id.main_home_live_video_nextplay)).getText().length() > 0);
		ViewPager ads = (ViewPager) home.findViewById(R.id.adv_pager);
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertEquals(4, ((LinearLayout) home.findViewById(R.id.gallery_point_linear)).getChildCount());
		waitUntil(() -> home.findViewById(R.id.main_home_announcement_layout).getVisibility() == View.VISIBLE);
		waitUntil(() -> home.findViewById(R.id.vedionumberrl).getVisibility() == View.VISIBLE);
		assertEquals("3", ((TextView) home.findViewById(R.id.vedionumbertv)).getText().toString());

		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
	}
}
