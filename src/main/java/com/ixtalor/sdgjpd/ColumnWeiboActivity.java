/*
 * Shows a paged list of posts for the account given in the "WeiboAccount" extra, fetched by POST
 * from the server and parsed from XML. Init wires the views and the pull-down list, shows a
 * progress dialog and requests page 1; onMore asks for each later page through the same
 * getColumnWeibo path. WeiboListener parses each response and fills the header (avatar, name,
 * follower count) from the first item of the first successful page only. It also strips an end
 * marker that turns off further fetching and appends the remaining rows to list, which the inner
 * adapter renders. PAGE and CHOICE_DATA are static and are reset in Init.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.pojo.HostWeiboAccountBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.pull.PullDownView;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.RemoteImageHelper;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 栏目的微博列表
 */

public class ColumnWeiboActivity extends Activity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private PullDownView mPullDownView;
	private ListView mListView;
	private List<HostWeiboAccountBean> list;
	private List<HostWeiboAccountBean> listadd;
	private ImageButton Weibo_back;
	private ColumnWeiboAdapter adapter;
	private ImageView WeiboPhoto;
	private TextView weibo_fensi, lanmu_name;
	/**
	 * Next page number to request; being static it is shared by every instance of this activity,
	 * so Init must reset it.
	 */
	private static int PAGE; // 默认加载页数
	private RemoteImageHelper ImageHelper = new RemoteImageHelper();
	/**
	 * 微博帐号
	 */
	private String weiboAccount;
	/**
	 * 0 for the initial load and 1 once onMore has run; WeiboListener uses 1 to also end the
	 * pull-down's "more" state.
	 */
	private static int CHOICE_DATA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_weibo);
		Intent intent = this.getIntent();
		weiboAccount = intent.getStringExtra("WeiboAccount"); // 微博帐号
		Init();

	}

	private void Init() {
		// Reset the statics because an earlier instance may have left them advanced.
		PAGE = 1;
		FIRST = true;
		CHOICE_DATA = 0;
		list = new ArrayList<HostWeiboAccountBean>();
		Weibo_back = (ImageButton) this.findViewById(R.id.Column_Weibo_back);
		WeiboPhoto = (ImageView) this.findViewById(R.id.Column_Weibo_photo);
		weibo_fensi = (TextView) this.findViewById(R.id.Column_Weibo_fensi);
		lanmu_name = (TextView) this.findViewById(R.id.Column_Weibo_column);
		mPullDownView = (PullDownView) this.findViewById(R.id.Column_Weibo_lv);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		mListView.setDivider(new ColorDrawable(this.getResources().getColor(
				R.color.divider)));
		mListView.setDividerHeight(1);
		list = new ArrayList<HostWeiboAccountBean>();
		// The adapter keeps no copy of the data: getCount and getView read the activity's list
		// field, so appending to list and calling notifyDataSetChanged is enough to show new rows.
		adapter = new ColumnWeiboAdapter(this);
		mListView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		// onRefresh does nothing, so pull-to-refresh stays off while loading more is on.
		mPullDownView.enableAutoRefresh(false);
		mPullDownView.enableFetchMore(true);
		mListView.setOnItemClickListener(this);
		Weibo_back.setOnClickListener(this);
		progressDialog = new ProgressDialog(ColumnWeiboActivity.this);
		progressDialog.setMessage(getText(R.string.loading_now));
		progressDialog.show();
		// The dialog can be dismissed with back but not by touching outside it; WeiboListener
		// cancels it when a response arrives.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		getColumnWeibo();
	}

	/**
	 * 获得栏目微博
	 */
	private void getColumnWeibo() {
		List<BasicNameValuePair> nameValue = new ArrayList<BasicNameValuePair>();
		nameValue.add(new BasicNameValuePair("cls", "PresenterWeibo"));
		nameValue.add(new BasicNameValuePair("method", "list"));
		nameValue.add(new BasicNameValuePair("weiboAccount"
				, weiboAccount));
		// The current page is sent and then incremented, so the first call sends page 1, the next
		// page 2, and so on.
		nameValue.add(new BasicNameValuePair("page", PAGE + ""));
		PAGE++;
		DoHttpRequest do_getWeibo = new DoHttpRequest(
				DoHttpRequest.POST,
				"http://app.example/ajax/DealRequest.do", nameValue,
				new WeiboListener());
		// The request runs on the pool, and its result comes back through WeiboListener.callBack.
		ThreadPoolUtils.execute(do_getWeibo);// 放入线程池
	}

	private ProgressDialog progressDialog;
	private boolean FIRST;
	private int fensi;
	private String titleName;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Column_Weibo_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The clicked position is used directly as an index into list.
		String weiboID = list.get(position).getWeiboID();
		intent.putExtra("weiboID", weiboID);
		intent.setClass(ColumnWeiboActivity.this, HostWeiboDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onMore() {
		// Marks the request as a load-more so the callback also calls notifyDidMore.
		CHOICE_DATA = 1;
		getColumnWeibo();
	}

	/**
	 * 这里是下拉刷心
	 */
	@Override
	public void onRefresh() {

	}

	class ColumnWeiboAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ColumnWeiboAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HostWeiboAccountBean obj = list.get(position);
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated with its views cached in a ViewHolder tag,
			// otherwise the cached holder is reused.
			if (convertView == null
					|| convertView.getId() != R.layout.recommend_item) {
				convertView = mInflater.inflate(
						R.layout.star_presenter_detail_item, parent, false);
				holder = new ViewHolder();
				holder.presenter_name = (TextView) convertView
						.findViewById(R.id.weibo_presenter_name);
				holder.creatTime = (TextView) convertView
						.findViewById(R.id.weibo_createdTime);
				holder.content = (TextView) convertView
						.findViewById(R.id.weibo_content);
				holder.pic = (ImageView) convertView
						.findViewById(R.id.weibo_pic);
				holder.comefrom = (TextView) convertView
						.findViewById(R.id.weibo_comefrom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row shows the account name taken from the first page's first item, not a value
			// from the row's own bean.
			holder.presenter_name.setText(titleName);
			holder.creatTime.setText(obj.getCreatedTime());
			holder.content.setText(obj.getWeiboText());
			holder.comefrom.setText(getText(R.string.come_from) + obj.getSource());
			// A thumbnail string of "null" means no picture; otherwise a placeholder is set before
			// the remote load so a recycled row does not keep showing its previous image.
			if (!obj.getThumbnailPic().equals("null")) {
				holder.pic.setImageResource(R.drawable.avatar_weiboliebiao72);
				ImageHelper
						.loadImage(holder.pic, obj.getThumbnailPic(), true);
			} else {
				holder.pic.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView presenter_name;
		TextView creatTime;
		TextView content;
		ImageView pic;
		TextView comefrom;
	}

	/**
	 * 微博列表返回监听
	 */
	private class WeiboListener implements DoHttpRequest.CallbackListener {

		@Override
		public void callBack(String result) {
			// 检测出错的地方
			listadd = new ArrayList<HostWeiboAccountBean>();
			XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
			// Parses the XML into a list of beans; the header bean is filled by the parser.
			listadd = (List<HostWeiboAccountBean>) ParseXMLTools.TNTResolveXML(
					xmlHeaderBean, HostWeiboAccountBean.class, result);
			// resultSet is a static on the parser; "no_code" only adds a timeout toast, and
			// processing goes on.
			if(ParseXMLTools.resultSet.equals("no_code"))
			{
				Toast.makeText(ColumnWeiboActivity.this,"服务器连接超时，请稍后再试",Toast.LENGTH_SHORT).show();
			}
			// A null or empty list opens ErrorActivity and also falls through to the no-data toast below.
			if (listadd != null && listadd.isEmpty())
				listadd = null;
			if(listadd == null)
				startActivity(new Intent(ColumnWeiboActivity.this,ErrorActivity.class));
			if (listadd != null) {
				// FIRST is true only until the first non-empty response has filled the header.
				if (FIRST) {
					fensi = 0;
					if (listadd.get(0).getProfileImageURL() != null) {
						ImageHelper.loadImage(WeiboPhoto, listadd.get(0)
								.getProfileImageURL(),true);
					}
					titleName = listadd.get(0).getBelongName();
					lanmu_name.setText(titleName);
					String fensiCount = listadd.get(0).getFollowersCount();
					// An empty follower count leaves fensi at 0.
					if (!listadd.get(0).getFollowersCount().equals("")) {
						fensi = Integer.parseInt(listadd.get(0)
								.getFollowersCount());
					}
					// Counts above 10000 are shown in tens of thousands with one decimal, e.g.
					// 123456 / 1000 = 123, s = 12, t = 3, giving "12.3" plus the wan suffix.
					if (fensi > 10000) {
						fensi = fensi / 1000;
						int t = fensi % 10;
						int s = fensi / 10;
						fensiCount = String.valueOf(s) + "." + t + getText(R.string.wan);
					} else {
						fensiCount = String.valueOf(fensi);
					}
					// A count of zero hides the label; a scaled count is at least 10, so it is
					// never hidden here.
					if (fensi == 0) {
						weibo_fensi.setVisibility(View.INVISIBLE);
					} else {
						weibo_fensi.setText(getText(R.string.fans_num) + fensiCount);
					}
					FIRST = false;
				}
				// A last item whose end flag is "true" is a marker, not a post; it is removed and
				// further fetching is switched off.
				if (listadd.get(listadd.size() - 1).getEnd().equals("true")) {
					listadd.remove(listadd.size()-1);
					mPullDownView.enableAutoFetchMore(false, 1);
					mPullDownView.enableFetchMore(false);
				}
				progressDialog.cancel();
				// Both modes append to list; only the load-more mode also tells the pull-down view
				// the fetch is done.
				if (CHOICE_DATA == 0) {
					list.addAll(listadd);
					adapter.notifyDataSetChanged();
				} else if (CHOICE_DATA == 1) {
					list.addAll(listadd);
					adapter.notifyDataSetChanged();
					mPullDownView.notifyDidMore();
				}
			} else {
				Toast.makeText(
						ColumnWeiboActivity.this,
						R.string.no_newdate, Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
			}
		}
	}
}
