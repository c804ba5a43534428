/*
 * Runs the settings screen. Its rows open other screens, its header shows whether the user is
 * logged in, and a label shows the cache size, with a row that clears the cache. It also shows a
 * list of recommended apps. The list is first built from an XML copy saved in a cache file, then
 * rebuilt when a background HTTP request returns, and that callback rewrites the same file.
 * Tapping a list entry either queues an APK download through DownloadManager or opens its URL in a
 * viewer. A separate AsyncTask downloads a fixed-name APK with a progress dialog and then starts
 * the installer.
 */
package com.ixtalor.sdgjpd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.adapter.ProgramListViewAdapter;
import com.ixtalor.sdgjpd.pojo.PersonalAppListBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.BigListView;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.Dom4jResolveXML;
import com.ixtalor.sdgjpd.utils.DownLoadingUrl;
import com.ixtalor.sdgjpd.utils.GetCache;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PersonalSettingActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Log tag passed to CommonDoBack.print when cache clearing or downloading fails.
	 */
	private String Tag = PersonalSettingActivity.class.getSimpleName();
	private ListView list;
	private RelativeLayout moreWdwsRelativeLayout, moreXtggRelativeLayout,
			moreBzzxRelativeLayout, moreYhfkRelativeLayout,
			moreGywoRelativeLayout, moreQchcRelativeLayout;
	private DownloadManager downloadManager;
	/**
	 * Id returned by DownloadManager.enqueue, also stored in DownLoadingUrl.downloadingmap under
	 * key 0.
	 */
	private long id;
	/**
	 * Entries currently bound to the list; the item click handler reads this field at click time,
	 * so rebuilding the list also changes what clicks resolve to.
	 */
	private List<PersonalAppListBean> palList;
	private ImageView personalSettingBack;
	private TextView notLoginText, cachesize;
	private ImageView isLoginImage, morePageRecommendImage;
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Path of the cached XML file, set in initLayout before anything reads or writes it.
	 */
	private String fileURL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_page);
		// initLayout must run first because count writes into cachesize, which initLayout looks
		// up.
		initLayout();
		count();
		// Moves initial focus onto the first row when the screen opens.
		moreWdwsRelativeLayout.setFocusable(true);
		moreWdwsRelativeLayout.setFocusableInTouchMode(true);
		moreWdwsRelativeLayout.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all cases; only the navigating cases fill and start it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.more_title_back:
			personalSettingBack();
			break;
		case R.id.more_wdws_layout_id:
			// Goes to MywsActivity when logged in, otherwise to LoginActivity.
			if (CommonDoBack.checkNowIsLogin())
				intent.setClass(PersonalSettingActivity.this, MywsActivity.class);
			else
				intent.setClass(PersonalSettingActivity.this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.more_xtgg_layout_id:
			intent.setClass(PersonalSettingActivity.this,
					AnnouncementListActivity.class);
			intent.putExtra("fromPage", "MoreAnnouncement");
			startActivity(intent);
			break;
		case R.id.more_bzzx_layout_id:
			intent.setClass(PersonalSettingActivity.this,
					CommonWebViewActivity.class);
			intent.putExtra("fromPage", "MoreHelpcenter");
			startActivity(intent);
			break;
		case R.id.more_yhfk_layout_id:
			intent.setClass(PersonalSettingActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.more_gywm_layout_id:
			intent.setClass(PersonalSettingActivity.this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.more_qchc_layout_id:
			deleteCache();
			// Recomputes the size label after deletion, so it shows only what remains.
			count();
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the header updates after returning from LoginActivity.
		changeLoginImage();
		super.onResume();
	}

	private void initLayout() {
		// Prefers the external cache dir and falls back to the internal one; deleteCache and count
		// use the same choice, so clearing the cache also removes this file.
		if (getExternalCacheDir() != null)
			fileURL = getExternalCacheDir().toString() + "/"
					+ "sdgjpdapplicationabbr";
		else
			fileURL = getCacheDir().toString() + "/"
					+ "sdgjpdapplicationabbr";
		list = (ListView) findViewById(R.id.programslist);
		moreWdwsRelativeLayout = (RelativeLayout) findViewById(R.id.more_wdws_layout_id);
		moreXtggRelativeLayout = (RelativeLayout) findViewById(R.id.more_xtgg_layout_id);
		moreBzzxRelativeLayout = (RelativeLayout) findViewById(R.id.more_bzzx_layout_id);
		moreYhfkRelativeLayout = (RelativeLayout) findViewById(R.id.more_yhfk_layout_id);
		moreGywoRelativeLayout = (RelativeLayout) findViewById(R.id.more_gywm_layout_id);
		moreQchcRelativeLayout = (RelativeLayout) findViewById(R.id.more_qchc_layout_id);

		personalSettingBack = (ImageView) findViewById(R.id.more_title_back);
		notLoginText = (TextView) findViewById(R.id.notLogin);
		isLoginImage = (ImageView) findViewById(R.id.isLogin);
		cachesize = (TextView) findViewById(R.id.cachesize);
		morePageRecommendImage = (ImageView) findViewById(R.id.more_page_recommend_image);
		moreWdwsRelativeLayout.setOnClickListener(this);
		moreXtggRelativeLayout.setOnClickListener(this);
		moreBzzxRelativeLayout.setOnClickListener(this);
		moreYhfkRelativeLayout.setOnClickListener(this);
		moreGywoRelativeLayout.setOnClickListener(this);
		moreQchcRelativeLayout.setOnClickListener(this);
		personalSettingBack.setOnClickListener(this);
		changeLoginImage();
		Dom4jResolveXML d4jXML = new Dom4jResolveXML();
		// A non-empty file means an earlier response was saved; it is shown at once as local data,
		// and getList then refreshes it from the network.
		if (d4jXML.readFileByChars(fileURL).length() > 0)
			createAppList(d4jXML.readFileByChars(fileURL), true);
		getList();
	}

	private void personalSettingBack() {
		this.finish();
	}

	@SuppressLint("NewApi")
	private void startLoadAPK(String androidUrl) {
		// caseid is fixed at 0, so once a download is queued under key 0, later taps do nothing
		// while that key stays in the map.
		int caseid = 0;
		if (!DownLoadingUrl.downloadingmap.containsKey(caseid))
			if (getSDPath() == null)
				Toast.makeText(PersonalSettingActivity.this,
						R.string.is_no_sdcard, Toast.LENGTH_LONG).show();
			else {
				downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(androidUrl);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				// The name is taken from between the last "/" and the first ".apk"; for example
				// ".../files/app.apk" gives "app", saved as "app.apk" in the public Downloads
				// folder.
				String sdgjpdAPKName = androidUrl.substring(
						androidUrl.lastIndexOf("/") + 1,
						androidUrl.indexOf(".apk"));
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, sdgjpdAPKName + ".apk");
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
						| DownloadManager.Request.NETWORK_MOBILE);
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(true);
				id = downloadManager.enqueue(request);
				// Recording the id under key 0 is what blocks repeat downloads on later taps.
				DownLoadingUrl.downloadingmap.put(caseid, id);
				Toast.makeText(PersonalSettingActivity.this,
						R.string.downloading, Toast.LENGTH_LONG).show();
			}
	}

	// 删除应用缓存数据
	private void deleteCache() {
		File file[] = null;
		try {
			// Clears default-app choices recorded for the given package name.
			getPackageManager().clearPackagePreferredActivities(
					"com.ixtalor.sdgjpd");
			if (getExternalCacheDir() != null)
				file = new File(getExternalCacheDir().toString()).listFiles();
			else
				file = new File(getCacheDir().toString()).listFiles();
			// Deletes only the direct entries of the cache dir; File.delete returns false for a
			// non-empty directory, so such a directory stays.
			for (File f : file) {
				f.delete();
			}
		} catch (Exception e) {
			CommonDoBack.print(3, Tag, "清除缓存异常" + e.getMessage());
		}
		Toast.makeText(this, "缓存数据清除成功", Toast.LENGTH_LONG).show();
	}

	// 统计缓存数据
	private void count() {
		File file[] = null;
		if (getExternalCacheDir() != null)
			file = new File(getExternalCacheDir().toString()).listFiles();
		else
			file = new File(getCacheDir().toString()).listFiles();
		// Sums the byte lengths of the direct entries; for example files of 1024 and 2048 bytes
		// give 3072, which formatFileSize turns into the label text.
		long allcount = 0;
		for (int i = 0; i < file.length; i++) {
			long per = file[i].length();
			allcount = allcount + per;
		}
		cachesize.setText(GetCache.formatFileSize(allcount));
	}

	// 定制服务更新进度框
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // 我们用一个全局变量来保存创建的ProgressDialog
			// The dialog is kept in a field so onProgressUpdate can set its progress.
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getText(R.string.downloading_now));
			mProgressDialog.setIndeterminate(false);
			// A maximum of 100 matches the percentage values the download task sends.
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	// 安装指定路径上的APK
	private void installApk(String fileName) {
		// Starts the package installer view for the file at this path; NEW_TASK lets the install
		// screen be launched from the background download task.
		File apkfile = new File(fileName);
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		i.setDataAndType(Uri.fromFile(apkfile), type);
		startActivity(i);
	}

	// 安装指定文件的APK
	protected void installApk(File fileURI) {
		// Same installer launch for a File; setDataAndType replaces the separately set type and
		// data.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("application/vnd.android.package-archive");
		intent.setData(Uri.fromFile(fileURI));
		intent.setDataAndType(Uri.fromFile(fileURI),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	public String getSDPath() {
		String sdcardExists = Environment.getExternalStorageState();
		// Returns the path only when storage is mounted; startLoadAPK treats null as having no SD
		// card.
		if (sdcardExists.equals(Environment.MEDIA_MOUNTED))
			return Environment.getExternalStorageDirectory().toString();// 返回SD卡的路径
		else
			return null;
	}

	// 此类负责处理异步线程中的操作。
	class DownloadFileAsync extends AsyncTask<String, String, String> {
		// 开始下载前显示进度框
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... params) {
			// The APK is always written to download_cache/integration.apk on external storage;
			// mkdir creates only this one folder level.
			String downloadPath = Environment.getExternalStorageDirectory()
					+ "/download_cache";
			File f = new File(downloadPath);
			if (!f.exists())
				f.mkdir();
			HttpGet getMethod = new HttpGet(params[0]);
			try {
				HttpResponse getResponse = new DefaultHttpClient()
						.execute(getMethod);
				// Only a 200 response is written; any other status skips straight to returning
				// null.
				if (getResponse.getStatusLine().getStatusCode() == 200) {
					InputStream is = getResponse.getEntity().getContent();
					int lenghtOfFile = new Long(getResponse.getEntity()
							.getContentLength()).intValue();
					FileOutputStream fos = new FileOutputStream(downloadPath
							+ "/" + "integration.apk");
					byte[] buffer = new byte[8192];
					int count;
					long loadTotal = 0;
					while ((count = is.read(buffer)) != -1) {
						fos.write(buffer, 0, count);
						loadTotal += count;
						// Percentage of bytes read so far: 4096 of 8192 bytes gives 4096*100/8192
						// = 50; loadTotal is a long so the multiplication by 100 stays in range.
						onProgressUpdate("" + (int) ((loadTotal * 100) / lenghtOfFile));
					}
					fos.close();
					is.close();
					// The installer starts only after the file and stream are closed; the 2 second
					// sleep delays onPostExecute, which closes the dialog.
					installApk(downloadPath + "/" + "integration.apk");
					SystemClock.sleep(2000);
				}
			} catch (Exception e) {
				CommonDoBack.print(3, Tag, "下载异常" + e.getMessage());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Turns the percentage string back into the dialog's progress value.
			mProgressDialog.setProgress(Integer.parseInt(values[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the dialog that onPreExecute opened through showDialog.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
	}

	private void getList() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// These parameters ask the service for the app recommendation menu list.
		postData.add(new BasicNameValuePair("cls", "WapMenu_list"));
		postData.add(new BasicNameValuePair("itemCode", "appRecommend"));
		DoHttpRequest Request = new DoHttpRequest(1,
				"http://service.example/ajax/DealRequest.do", postData, new CallBackListener());
		// The request runs on the shared thread pool, and CallBackListener receives the response
		// text.
		ThreadPoolUtils.execute(Request);
	}

	class CallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			// Shows the network result, then overwrites the cached file so the next onCreate
			// starts from this response.
			createAppList(result, false);
			Dom4jResolveXML d4jXML = new Dom4jResolveXML();
			d4jXML.createXML(fileURL, result);
		}
	}

	public void createAppList(String result, boolean islocal) {
		palList = new ArrayList<PersonalAppListBean>();
		XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
		// Cached text is parsed without a header; network text is parsed together with its header
		// into xmlHeaderBean.
		if (islocal)
			palList = (List<PersonalAppListBean>) ParseXMLTools.TNTOBJResolveXML(PersonalAppListBean.class,
					result);
		else {
			palList = (List<PersonalAppListBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					PersonalAppListBean.class, result);
			// ParseXMLTools.resultSet holding "no_code" triggers a toast saying the server
			// connection timed out.
			if (ParseXMLTools.resultSet.equals("no_code"))
				Toast.makeText(PersonalSettingActivity.this,
						"服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		if (palList != null) {
			String resultCode;
			// Local data has no header to read, so it is given success code 100 directly.
			if (islocal)
				resultCode = "100";
			else
				resultCode = xmlHeaderBean.getCode();
			// Only code 100 changes the screen; an empty list hides both the list and the
			// recommendation image.
			if (resultCode != null && Integer.parseInt(resultCode) == 100)
				if (palList.size() == 0) {
					list.setVisibility(View.INVISIBLE);
					morePageRecommendImage.setVisibility(View.GONE);
				} else {
					morePageRecommendImage.setVisibility(View.VISIBLE);
					list.setAdapter(new ProgramListViewAdapter(this, palList));
					// Sets the list's height from its rows.
					BigListView.setListViewHeightBasedOnChildren(list);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long itemId) {
							String url = palList.get(position).getAndroidUrl();
							if (url.substring(url.length() - 4)
									.equals(".apk"))
								startLoadAPK(palList.get(position).getAndroidUrl());
							else {
								if (url.contains("http://") || url.contains("https://")) {
									Uri content_url = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW,
											content_url);
									startActivity(intent);
								} else {
									Uri content_url = Uri.parse("http://" + url);
									Intent intent = new Intent(Intent.ACTION_VIEW,
											content_url);
									startActivity(intent);
								}
							}
						}
					});
				}
		}
	}

	private void changeLoginImage() {
		// Exactly one of the not-logged-in text and the logged-in image is visible at a time.
		if (CommonDoBack.checkNowIsLogin()) {
			notLoginText.setVisibility(View.GONE);
			isLoginImage.setVisibility(View.VISIBLE);
		} else {
			notLoginText.setVisibility(View.VISIBLE);
			isLoginImage.setVisibility(View.GONE);
		}
	}
}
