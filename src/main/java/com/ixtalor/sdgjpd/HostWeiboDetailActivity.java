/*
 * Shows one microblog post with its comments and its reposts in two list views that share a tab
 * bar. onCreate builds the layout, shows a progress dialog and posts a detail request to the app
 * server. WeiboDetailCallBackListener closes the dialog and fills the post into both list headers.
 * Each onResume rereads the Sina Weibo access token and, only if one exists, fetches the comment
 * and repost lists from the Weibo API. Their callbacks refill comList or repList and the counts,
 * then call refreshTabs, which keeps the three tab bars, the visible list and the empty-list hint
 * in line with showPinglun.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.WeiComListBean;
import com.ixtalor.sdgjpd.pojo.WeiRepListBean;
import com.ixtalor.sdgjpd.pojo.WeiboDetailBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.Constants;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.JsonUtil;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.weibo.BindSinaWeiboActivity;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 微博正文：一条微博的内容，以及它的评论列表和转发列表
 */
public class HostWeiboDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the starting intent's "weiboID" extra. It is the id sent to the app server and the
	 * id in both Weibo API queries.
	 */
	private String weiboID;				//微博ID
	/**
	 * Null until onResume reads it. While it is null, no comment or repost request is sent, and
	 * refreshTabs hides the empty-list hint.
	 */
	private String accessToken;				//新浪微博access_token

	private ListView pinglunListView;	//评论列表
	private ListView zhuanfaListView;	//转发列表
	private TextView noDataText;		//没有评论/转发时的提示
	private View navLayout;				//列表头部滚出屏幕后显示在顶部的转发/评论切换栏
	private View plHeader;				//评论列表的头部（微博正文）
	private View zfHeader;				//转发列表的头部（微博正文）

	/**
	 * The callbacks clear and refill these lists in place, so the adapters always read the same
	 * list objects.
	 */
	private List<WeiComListBean> comList = new ArrayList<WeiComListBean>();
	private List<WeiRepListBean> repList = new ArrayList<WeiRepListBean>();
	private PingLunAdapter pingLunAdapter;
	private ZhuanFaAdapter zhuanFaAdapter;

	/**
	 * Empty until the matching callback succeeds, so the tabs first show only the label and a
	 * trailing space.
	 */
	private String pinglunCount = "";	//评论数
	private String zhuanfaCount = "";	//转发数
	/**
	 * The single switch for which list is visible. onClick sets it from either the header tabs or
	 * the floating bar, and setTab derives every bar's indicator images from it.
	 */
	private boolean showPinglun = true;	//当前显示评论列表

	/**
	 * Shown at the end of initLayout and cancelled in the detail callback. onDestroy also
	 * dismisses it, which covers an activity that closes before that callback runs.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_weibo_detail);

		// Must be set before loadWeiboDetail, which puts it in the request.
		weiboID = getIntent().getStringExtra("weiboID");

		initLayout();
		// The detail is loaded once per creation, while comments and reposts reload on every
		// onResume.
		loadWeiboDetail();
	}

	// 每次回到页面都重新读取评论和转发（发表评论、转发后返回时可以看到）
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume, so a token gained on the binding screen opened by
		// openCommendReposts takes effect when the user comes back here.
		accessToken = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
		if (accessToken != null) {
			// These are two separate requests. Each callback ends with refreshTabs, so the tabs
			// are correct whichever one finishes last.
			loadPinglun();
			loadZhuanfa();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialog.dismiss();
	}

	private void initLayout() {
		findViewById(R.id.host_weibo_detail_back).setOnClickListener(this);
		pinglunListView = (ListView) findViewById(R.id.host_weibodetail_pinglun_lv);
		zhuanfaListView = (ListView) findViewById(R.id.host_weibodetail_zhuanfa_lv);
		noDataText = (TextView) findViewById(R.id.host_weibodetail_NoData);
		navLayout = findViewById(R.id.host_weibo_detail_nav);
		navLayout.findViewById(R.id.host_weibo_detail_weibo_zhuanfa).setOnClickListener(this);
		navLayout.findViewById(R.id.host_weibo_detail_weibo_pinglun).setOnClickListener(this);
		// Hidden until DetailScrollListener sees a list's header scroll out of view.
		navLayout.setVisibility(View.GONE);

		// 两个列表各自带一个微博正文头部
		LayoutInflater mInflater = getLayoutInflater();
		// Two header instances are inflated because an Android view can have only one parent, and
		// each list needs its own copy of the post.
		plHeader = mInflater.inflate(R.layout.host_weibo_detail_lay1, null);
		zfHeader = mInflater.inflate(R.layout.host_weibo_detail_lay1, null);
		initHeader(plHeader);
		initHeader(zfHeader);

		// Passing false makes the header unselectable. The adapters still index their own rows
		// from 0, not counting the header.
		pinglunListView.addHeaderView(plHeader, null, false);
		zhuanfaListView.addHeaderView(zfHeader, null, false);
		pingLunAdapter = new PingLunAdapter(this);
		zhuanFaAdapter = new ZhuanFaAdapter(this);
		pinglunListView.setAdapter(pingLunAdapter);
		zhuanfaListView.setAdapter(zhuanFaAdapter);
		pinglunListView.setOnScrollListener(new DetailScrollListener());
		zhuanfaListView.setOnScrollListener(new DetailScrollListener());

		// Runs before any data or token exists. accessToken is null, so the hint is hidden and the
		// tabs show labels with no counts.
		refreshTabs();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.loading_now));
		progressDialog.show();
	}

	private void initHeader(View header) {
		header.findViewById(R.id.host_weibo_detail_lay1_host_pinglun).setOnClickListener(this);
		header.findViewById(R.id.host_weibo_detail_lay1_host_zhuanfa).setOnClickListener(this);
		header.findViewById(R.id.host_weibo_detail_lay2_weibo_pinglun).setOnClickListener(this);
		header.findViewById(R.id.host_weibo_detail_lay2_weibo_zhuanfa).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.host_weibo_detail_back:
			finish();
			break;
		case R.id.host_weibo_detail_lay1_host_pinglun:
			// This text becomes the "selected" extra that CommendRepostsActivity receives.
			openCommendReposts(getText(R.string.comment).toString());
			break;
		case R.id.host_weibo_detail_lay1_host_zhuanfa:
			openCommendReposts("转发");
			break;
		case R.id.host_weibo_detail_lay2_weibo_pinglun:
		// A header tab and its floating-bar twin do the same thing, so both ids fall through to
		// one branch.
		case R.id.host_weibo_detail_weibo_pinglun:
			showPinglun = true;
			refreshTabs();
			break;
		case R.id.host_weibo_detail_lay2_weibo_zhuanfa:
		case R.id.host_weibo_detail_weibo_zhuanfa:
			showPinglun = false;
			refreshTabs();
			break;
		default:
			break;
		}
	}

	// 评论或转发：selected 为评论时是评论，否则是转发；未登录先登录，未绑定新浪微博先绑定
	private void openCommendReposts(String selected) {
		Intent intent = new Intent();
		// The cases are checked in this order. A user who is not logged in gets the login screen.
		// A logged-in user without a Weibo token gets the binding page. Only a user with both
		// reaches the comment or repost screen for this post.
		if (!CommonDoBack.checkNowIsLogin()) {
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else if (ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() == null) {
			// Builds the OAuth authorize query from the client id, the token response type, the
			// redirect target and the mobile display. The query is encoded with Utility.encodeUrl
			// and appended to the Weibo authorize URL passed in the "url" extra.
			WeiboParameters parameters = new WeiboParameters();
			parameters.add("client_id", "YOUR_WEIBO_CLIENT_ID");
			parameters.add("response_type", "token");
			parameters.add("redirect_uri", "http://s.tvportal.example/sdgjpd/jsp/weixin/liveVideo.jsp");
			parameters.add("display", "mobile");
			intent.setClass(this, BindSinaWeiboActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
			intent.putExtra("programName", "示例频道");
			intent.putExtra("fxType", "liveVideo");
			intent.putExtra("url", Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters));
			// Started with request code 1. Whatever token results is picked up by onResume when
			// this activity comes back to the front.
			startActivityForResult(intent, 1);
		} else {
			intent.setClass(this, CommendRepostsActivity.class);
			intent.putExtra("ID", weiboID);
			intent.putExtra("selected", selected);
			startActivity(intent);
		}
	}

	// 更新切换栏（两个头部和顶部浮动栏）的数字和选中标记，显示当前列表
	private void refreshTabs() {
		// Both labels are built once and written into all three bars, so the floating bar and the
		// two headers always show the same counts.
		String zf = "转发 " + zhuanfaCount;
		String pl = getText(R.string.comment) + " " + pinglunCount;
		setTab(navLayout, R.id.host_weibo_detail_weibo_zhuanfa, R.id.host_weibo_detail_weibo_pinglun,
				R.id.host_weibo_detail_weibo_zhuanfa_img, R.id.host_weibo_detail_weibo_pinglun_img, zf, pl);
		setTab(plHeader, R.id.host_weibo_detail_lay2_weibo_zhuanfa, R.id.host_weibo_detail_lay2_weibo_pinglun,
				R.id.host_weibo_detail_lay2_weibo_zhuanfa_img, R.id.host_weibo_detail_lay2_weibo_pinglun_img, zf, pl);
		setTab(zfHeader, R.id.host_weibo_detail_lay2_weibo_zhuanfa, R.id.host_weibo_detail_lay2_weibo_pinglun,
				R.id.host_weibo_detail_lay2_weibo_zhuanfa_img, R.id.host_weibo_detail_lay2_weibo_pinglun_img, zf, pl);

		// Exactly one of the two lists is visible at a time.
		pinglunListView.setVisibility(showPinglun ? View.VISIBLE : View.GONE);
		zhuanfaListView.setVisibility(showPinglun ? View.GONE : View.VISIBLE);
		// 没有新浪微博授权时读不到评论和转发，不说"还没有"
		if (accessToken == null) {
			noDataText.setVisibility(View.GONE);
		} else if (showPinglun && comList.size() == 0) {
			noDataText.setText(R.string.weibo_nocon);
			noDataText.setVisibility(View.VISIBLE);
		} else if (!showPinglun && repList.size() == 0) {
			noDataText.setText(R.string.weibo_noforward);
			noDataText.setVisibility(View.VISIBLE);
		} else {
			noDataText.setVisibility(View.GONE);
		}
	}

	private void setTab(View parent, int zfId, int plId, int zfImgId, int plImgId, String zf, String pl) {
		((TextView) parent.findViewById(zfId)).setText(zf);
		((TextView) parent.findViewById(plId)).setText(pl);
		// INVISIBLE rather than GONE keeps the space of the unselected indicator in the layout.
		parent.findViewById(zfImgId).setVisibility(showPinglun ? View.INVISIBLE : View.VISIBLE);
		parent.findViewById(plImgId).setVisibility(showPinglun ? View.VISIBLE : View.INVISIBLE);
	}

	// 头部滚出屏幕后显示顶部的切换栏
	class DetailScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Position 0 is the header. Once it is no longer the first visible item, it has
			// scrolled fully off and the bar appears at the top. Scrolling back until the header
			// is first again hides the bar.
			navLayout.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
		}
	}

	// 微博正文
	private void loadWeiboDetail() {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		// The server picks its handler from "cls" and "method". The XML reply is parsed in
		// WeiboDetailCallBackListener.
		postData.add(new BasicNameValuePair("cls", "PresenterWeibo"));
		postData.add(new BasicNameValuePair("method", "detail"));
		postData.add(new BasicNameValuePair("weiboID", weiboID));
		DoHttpRequest request = new DoHttpRequest(DoHttpRequest.POST, "http://api.example/ajax/DealRequest.do",
				postData, new WeiboDetailCallBackListener());
		ThreadPoolUtils.execute(request);
	}

	// 评论列表
	private void loadPinglun() {
		// Comments come as JSON straight from the Weibo API, with the token and post id in the
		// query string.
		DoHttpRequest request = new DoHttpRequest(DoHttpRequest.GET,
				"https://api.weibo.com/2/comments/show.json?access_token=" + accessToken + "&id=" + weiboID,
				null, new PinglunCallBackListener());
		ThreadPoolUtils.execute(request);
	}

	// 转发列表
	private void loadZhuanfa() {
		DoHttpRequest request = new DoHttpRequest(DoHttpRequest.GET,
				"https://api.weibo.com/2/statuses/repost_timeline.json?access_token=" + accessToken + "&id=" + weiboID,
				null, new ZhuanfaCallBackListener());
		ThreadPoolUtils.execute(request);
	}

	// 把微博正文填到头部
	private void fillHeader(View header, WeiboDetailBean bean) {
		((TextView) header.findViewById(R.id.host_weibo_detail_lay1_host_name)).setText(bean.getBelongName());
		((TextView) header.findViewById(R.id.host_weibo_detail_lay1_weibo_content)).setText(bean.getWeiboText());
		((TextView) header.findViewById(R.id.host_weibo_detail_lay2_weibo_updatetime)).setText(bean.getCreatedTime());
		// The avatar and the picture are both loaded by URL through the shared image loader with
		// the common display options.
		ApplicationHelper.imageLoader.displayImage(bean.getProfileImageURL(),
				(ImageView) header.findViewById(R.id.host_weibo_detail_lay1_host_photo),
				Constants.DiOptionsTypeOne, Constants.animateFirstListener);
		// 图片为 "null" 时表示没有图片
		ImageView pic = (ImageView) header.findViewById(R.id.host_weibo_detail_lay1_weibo_pic);
		// A missing picture may arrive as null or as the text "null". Both hide the image view.
		if (bean.getBmiddlePic() != null && !bean.getBmiddlePic().equals("null")) {
			pic.setVisibility(View.VISIBLE);
			ApplicationHelper.imageLoader.displayImage(bean.getBmiddlePic(), pic,
					Constants.DiOptionsTypeOne, Constants.animateFirstListener);
		} else {
			pic.setVisibility(View.GONE);
		}
	}

	class WeiboDetailCallBackListener implements DoHttpRequest.CallbackListener {
		@SuppressWarnings("unchecked")
		@Override
		public void callBack(String result) {
			// Cancelled first so the dialog closes on every outcome, including the error-page
			// path.
			progressDialog.cancel();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			// The parser fills xmlHeaderBean with the reply header and returns the body items. The
			// code is read from that bean afterwards.
			List<WeiboDetailBean> detailList = (List<WeiboDetailBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
					WeiboDetailBean.class, result);
			// With no list to show, this opens ErrorActivity and closes this page.
			if (detailList == null) {
				startActivity(new Intent(HostWeiboDetailActivity.this, ErrorActivity.class));
				finish();
				return;
			}
			// Only code "100" with a non-null first item counts as success, and only that first
			// item is used. Any other code, or an empty list, keeps the page open and shows a
			// server-error toast.
			if ("100".equals(xmlHeaderBean.getCode()) && detailList.size() > 0 && detailList.get(0) != null) {
				WeiboDetailBean bean = detailList.get(0);
				fillHeader(plHeader, bean);
				fillHeader(zfHeader, bean);
				((TextView) navLayout.findViewById(R.id.host_weibo_detail_weibo_updatetime)).setText(bean.getCreatedTime());
			} else {
				Toast.makeText(HostWeiboDetailActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	class PinglunCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			List<WeiComListBean> list = null;
			// The strings "fail" and "timeout" skip parsing, and a parse exception also leaves
			// list null. All three end in the toast.
			if (!result.equals("fail") && !result.equals("timeout")) {
				try {
					list = JsonUtil.getListWeibo(result);
				} catch (Exception e) {
					list = null;
				}
			}
			if (list != null) {
				// An empty but valid reply also clears the list, which makes refreshTabs show the
				// no-comments hint.
				comList.clear();
				comList.addAll(list);
				// The count is taken from a static field of JsonUtil, not from the list size.
				pinglunCount = JsonUtil.comment_Number;
				pingLunAdapter.notifyDataSetChanged();
			} else {
				// On failure the previous comments and count stay as they were.
				Toast.makeText(HostWeiboDetailActivity.this, R.string.getcomment_list_fail, Toast.LENGTH_SHORT).show();
			}
			// Runs in both branches so the tabs and hint show the latest state.
			refreshTabs();
		}
	}

	class ZhuanfaCallBackListener implements DoHttpRequest.CallbackListener {
		@Override
		public void callBack(String result) {
			List<WeiRepListBean> list = null;
			// Same failure handling as for comments: "fail", "timeout" or a parse exception all
			// end in the toast and keep the old reposts.
			if (!result.equals("fail") && !result.equals("timeout")) {
				try {
					list = JsonUtil.getListRep(result);
				} catch (Exception e) {
					list = null;
				}
			}
			if (list != null) {
				repList.clear();
				repList.addAll(list);
				zhuanfaCount = JsonUtil.reporst_Number;
				zhuanFaAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(HostWeiboDetailActivity.this, R.string.getforward_list_fail, Toast.LENGTH_SHORT).show();
			}
			refreshTabs();
		}
	}

	/**
	 * Caches a row's four child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ItemViewHolder {
		ImageView photo;		//头像
		TextView name;			//昵称
		TextView content;		//内容
		TextView creatTime;		//时间
	}

	// 评论、转发列表共用的Adapter：每行是头像、昵称、内容和时间
	abstract class RowAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * The row layout and the four child view ids, fixed for each subclass by its constructor.
		 */
		private int layout, photoId, nameId, contentId, timeId;

		private RowAdapter(Context context, int layout, int photoId, int nameId, int contentId, int timeId) {
			mInflater = LayoutInflater.from(context);
			this.layout = layout;
			this.photoId = photoId;
			this.nameId = nameId;
			this.contentId = contentId;
			this.timeId = timeId;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ItemViewHolder holder;
			// A row is inflated and looked up only when the list offers no recycled view.
			// Otherwise the holder stored in the tag is reused.
			if (view == null) {
				view = mInflater.inflate(layout, null);
				holder = new ItemViewHolder();
				holder.photo = (ImageView) view.findViewById(photoId);
				holder.name = (TextView) view.findViewById(nameId);
				holder.content = (TextView) view.findViewById(contentId);
				holder.creatTime = (TextView) view.findViewById(timeId);
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}
			// Rebinds on every call, because a recycled row still shows its previous item.
			bind(holder, i);
			return view;
		}

		/**
		 * Each subclass maps item i of its own list onto the holder through show.
		 */
		abstract void bind(ItemViewHolder holder, int i);

		void show(ItemViewHolder holder, String photo, String name, String content, String time) {
			holder.name.setText(name);
			holder.content.setText(content);
			holder.creatTime.setText(time);
			ApplicationHelper.imageLoader.displayImage(photo, holder.photo,
					Constants.DiOptionsTypeOne, Constants.animateFirstListener);
		}
	}

	// 评论列表Adapter
	class PingLunAdapter extends RowAdapter {
		private PingLunAdapter(Context context) {
			super(context, R.layout.host_weibo_detail_plitem, R.id.host_weibo_detail_plitem_img, R.id.host_weibo_detail_plitem_name,
					R.id.host_weibo_detail_plitem_content, R.id.host_weibo_detail_plitem_creattime);
		}

		@Override
		public int getCount() {
			return comList.size();
		}

		@Override
		public Object getItem(int i) {
			return comList.get(i);
		}

		@Override
		void bind(ItemViewHolder holder, int i) {
			WeiComListBean bean = comList.get(i);
			// The avatar and name come from the comment's nested user. The text and time come from
			// the comment itself.
			show(holder, bean.getUser().getProfile_image_url(), bean.getUser().getName(), bean.getText(), bean.getCreated_at());
		}
	}

	// 转发列表Adapter
	class ZhuanFaAdapter extends RowAdapter {
		private ZhuanFaAdapter(Context context) {
			super(context, R.layout.host_weibo_detail_zfitem, R.id.host_weibo_detail_zfitem_img, R.id.host_weibo_detail_zfitem_name,
					R.id.host_weibo_detail_zfitem_content, R.id.host_weibo_detail_zfitem_creattime);
		}

		@Override
		public int getCount() {
			return repList.size();
		}

		@Override
		public Object getItem(int i) {
			return repList.get(i);
		}

		@Override
		void bind(ItemViewHolder holder, int i) {
			WeiRepListBean bean = repList.get(i);
			// Repost beans carry the avatar and screen name directly.
			show(holder, bean.getProfile_image_url(), bean.getScreen_name(), bean.getContent(), bean.getCreated_at());
		}
	}
}
