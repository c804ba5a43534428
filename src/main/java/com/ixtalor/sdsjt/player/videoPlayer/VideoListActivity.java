/*
 * Shows a full-screen list of on-demand programmes for one column, built from intent extras and,
 * for type "video", a serialized VideoBean. When that bean's month flag is "1" it fetches month
 * groups, then the videos of the group matching the intent's month, into an ExpandableListView
 * whose other groups load when tapped. Otherwise it fetches numbered pages of a flat list into a
 * pull-to-refresh list, where pulling down prepends an earlier page and "more" appends a later
 * one. Requests run through ThreadPoolUtils and DoHttpRequest, callbacks parse XML with
 * ParseXMLTools, flat-list results go to notMonthHandler as messages, and LoadingDialogHandle
 * closes the progress dialog. Tapping a playable entry starts playback through CommonDoBack and
 * finishes this activity.
 */
package com.ixtalor.sdsjt.player.videoPlayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.pojo.MonthVideoGroup;
import com.ixtalor.sdgjpd.pojo.VideoBean;
import com.ixtalor.sdgjpd.pojo.VideoNotMonthBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.pull.PullToRefreshListView;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.Constants;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.NetStateRecevier;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.utils.ToaskShow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnClickListener only for the close button in the title bar; list rows and month
 * groups use their own listeners.
 */
public class VideoListActivity extends Activity implements View.OnClickListener {

    /**
     * 点播列表界面
     */
    private TextView videoListTitle;   //栏目名称
    private ImageButton videoListButton; //退出按扭
    /**
     * Looked up and shown only once the first flat-list page arrives; null before that and in
     * month mode.
     */
    private PullToRefreshListView notMonthListPullDownView; //下拉非月份点播列表
    /**
     * Looked up in GetGroupChildCallBackListener once the current month's videos arrive; null
     * until then, which noVideoListContent checks for.
     */
    private ExpandableListView elv;  //月份点播列表

    private String Tag = "VideoListActivity";
    private String titleName; //栏目名
    private String programID; //节目id
    private String customerID; //用户customerID
    private String type; //节目类型
    /**
     * Raised by one before each "more" request, so from 0 the first "more" asks page 1 and the
     * next asks page 2. It changes whether or not the request succeeds.
     */
    private int notMonthCurPage = 0;  //当前加载非月份点播列表所在的页号
    /**
     * Lowered by one before each pull-down refresh, so from 0 the first refresh asks page -1 and
     * the next asks page -2. It moves independently of notMonthCurPage.
     */
    private int preNotMonthCurPage = 0; //之前加载的非月份点播列表的页号
    /**
     * Reassigned when a month group without videos is tapped, so a later dismiss message closes
     * whichever dialog was opened last.
     */
    private ProgressDialog progressDialog;
    /**
     * A LinkedList so refresh results can be put at the front with addFirst; it is replaced with a
     * new empty list each time a first page arrives.
     */
    private LinkedList<VideoBean> notMonthVideoList;
    /**
     * Replaced by MonthListCallBackListener with the parsed months; each group's videos are filled
     * in later, per group, by separate requests.
     */
    private List<MonthVideoGroup> monthVideoGroup; //月份组点播列表
    /**
     * Shared by every GetGroupChildCallBackListener instance; each answer overwrites it before
     * storing it in its group.
     */
    private List<VideoBean> childList; //月份下点播节目列表
    private ListView lv;
    private NotMonthVideoAdapter notMonthVideoAdapter;
    private MonthVideoAdapter monthVideoAdapter;
    /**
     * The first seven characters of the intent's "month" extra, compared for equality with each
     * group's getMonth to pick the group to load and expand.
     */
    private String curMonth;
    /**
     * Set only when the intent type is "video"; onCreate treats null as "nothing to list", and
     * both adapters read its ids and column fields.
     */
    private VideoBean curVideoBean;

    /**
     * 初始化控件
     *
     * @param savedInstanceState
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting no title must happen before setContentView, so these window calls come first.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_list_page);
        // The network helper is called only when Constants.version is above 10.
        if (Constants.version > 10) {
            CommonDoBack.solveHighSDKNetworkWork();
        }
        // initData must run before the branch below because it sets curVideoBean; initLayout must
        // run before it because the dismiss message needs progressDialog to exist.
        initData();
        initLayout();

        // Without a video bean (a type other than "video") there is no list to fetch, and the
        // empty state shows. Months are listed only when the bean is flagged "1". Every other
        // case takes the paged non-month list.
        if (curVideoBean == null) {
            // Queued rather than run at once; LoadingDialogHandle dismisses the dialog that
            // initLayout just opened.
            LoadingDialogHandle.sendEmptyMessage(0);
            noVideoListContent();
        } else if (curVideoBean.getIsMonth().equals("1")) {
            // Month mode: the answer goes to MonthListCallBackListener, which in turn requests the
            // videos of the current month.
            getMonthList();
        } else {
            // Flat mode: asks page notMonthCurPage, which is still 0 here, without changing the
            // counter.
            getNotMonthList();
        }
    }

    private void initData() {
        // getExtras() must be non-null, and each read key feeds a field used later without null
        // checks.
        titleName = getIntent().getExtras().getString("name");
        programID = getIntent().getExtras().getString("programId");
        customerID = getIntent().getExtras().getString("customerId");
        type = getIntent().getExtras().getString("type");
        // The "month" extra must be at least seven characters long, or substring throws and
        // onCreate fails.
        curMonth = getIntent().getExtras().getString("month").substring(0, 7);
        // type must be present; any value other than "video" leaves curVideoBean null and shows
        // the empty state.
        if (type.equals("video")) {
            curVideoBean = (VideoBean) getIntent().getSerializableExtra("com.sdgjpd.videoBean");
        }
    }

    private void initLayout() {
        videoListTitle = (TextView) findViewById(R.id.title);
        videoListButton = (ImageButton) findViewById(R.id.video_player_list_title_close);
        videoListTitle.setText(titleName);
        videoListButton.setOnClickListener(this);
        // Indeterminate and cancelable, so the user can close it with back while the first list
        // loads.
        progressDialog = ProgressDialog.show(
                VideoListActivity.this, "加载中", "列表努力加载中...", true, true);
    }

    /**
     * 加载点播月份列表
     */
    private void getMonthList() {
        // Asks for the month groups of the bean's column; the parsed answer replaces
        // monthVideoGroup.
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Video"));
        postData.add(new BasicNameValuePair("method", "getMonthList"));
        postData.add(new BasicNameValuePair("columnID", curVideoBean.getColumnID()));
        DoHttpRequest listRequest = new DoHttpRequest(
                1,
                "http://vod.example/ajax/DealRequest.do",
                postData,
                new MonthListCallBackListener());
        ThreadPoolUtils.execute(listRequest);
    }

    //加载非月份点播视频节目列表
    private void getNotMonthList() {
        // customerId is taken from ApplicationHelper's current customer, not from the intent extra
        // read in initData.
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Video_thePeriodList2nd"));
        postData.add(new BasicNameValuePair("videoId", curVideoBean.getVideoID()));
        postData.add(new BasicNameValuePair("programType", "video"));
        postData.add(new BasicNameValuePair("isMounth", "0"));
        postData.add(new BasicNameValuePair("customerId", ApplicationHelper.getApplicationHelper()
                .getCustomer().getCustomerID()));
        postData.add(new BasicNameValuePair("page", String
                .valueOf(notMonthCurPage)));
        DoHttpRequest listRequest = new DoHttpRequest(
                1,
                "http://vod.example/ajax/DealRequest.do",
                postData,
                new NotMonthListCallBackListener());
        ThreadPoolUtils.execute(listRequest);
    }

    //加载非月份点播之前数据
    private void getPreNotMonthList() {
        // The counter is lowered before the request is built, so the page sent is the new value;
        // the answer goes to PreNotMonthListCallBackListener and is prepended.
        preNotMonthCurPage = preNotMonthCurPage - 1;
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Video_thePeriodList2nd"));
        postData.add(new BasicNameValuePair("videoId", curVideoBean.getVideoID()));
        postData.add(new BasicNameValuePair("programType", "video"));
        postData.add(new BasicNameValuePair("isMounth", "0"));
        postData.add(new BasicNameValuePair("customerId", ApplicationHelper.getApplicationHelper()
                .getCustomer().getCustomerID()));
        postData.add(new BasicNameValuePair("page", String
                .valueOf(preNotMonthCurPage)));
        DoHttpRequest listRequest = new DoHttpRequest(
                1,
                "http://vod.example/ajax/DealRequest.do",
                postData,
                new PreNotMonthListCallBackListener());
        ThreadPoolUtils.execute(listRequest);
    }

    //加载非月份点播更多数据
    private void getMoreNotMonthList() {
        // The counter is raised before the request is built, so the page sent is the new value;
        // the answer goes to MoreNotMonthListCallBackListener and is appended.
        notMonthCurPage = notMonthCurPage + 1;
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls", "Video_thePeriodList2nd"));
        postData.add(new BasicNameValuePair("videoId", curVideoBean.getVideoID()));
        postData.add(new BasicNameValuePair("programType", "video"));
        postData.add(new BasicNameValuePair("isMounth", "0"));
        postData.add(new BasicNameValuePair("customerId", ApplicationHelper.getApplicationHelper()
                .getCustomer().getCustomerID()));
        postData.add(new BasicNameValuePair("page", String
                .valueOf(notMonthCurPage)));
        DoHttpRequest listRequest = new DoHttpRequest(
                1,
                "http://vod.example/ajax/DealRequest.do",
                postData,
                new MoreNotMonthListCallBackListener());
        ThreadPoolUtils.execute(listRequest);
    }

    public void onClick(View v) {
        // Only the close button registers this activity as its listener, so the default branch
        // does nothing.
        switch (v.getId()) {
            case R.id.video_player_list_title_close:
                quitVideoListPage();
                break;
            default:
                break;
        }
    }

    /**
     * 退出点播列表界面,finish本页面
     */
    private void quitVideoListPage() {
        finish();
    }

    //界面无点播列表节目
    private void noVideoListContent() {
        // Called from onCreate and from month callbacks, possibly before either list was looked
        // up, hence the null checks.
        if (lv != null) {
            lv.setVisibility(View.GONE);
        }
        if (elv != null) {
            elv.setVisibility(View.GONE);
        }
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.video_nocontent_img);
        ImageView iv = (ImageView) findViewById(R.id.video_list_nolist);
        // The empty-state picture depends only on type; every type other than "liveVideo",
        // including "video", gets the second image.
        if (type.equals("liveVideo")) {
            iv.setImageResource(R.drawable.nojmd);
        } else {
            iv.setImageResource(R.drawable.nowq);
        }
        rl.setVisibility(View.VISIBLE);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * 月份点播列表节目点击
     */
    class IsMonthChildClickListener implements ExpandableListView.OnChildClickListener {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Groups and children are addressed by the same positions the adapter uses, since
            // MonthVideoAdapter reads the same list objects.
            VideoBean videoBean = monthVideoGroup.get(groupPosition).getVideoBean(childPosition);
            // Before playback the bean is marked as a month entry and given curVideoBean's column
            // id, so the player receives the column context.
            videoBean.setIsMonth("1");
            videoBean.setColumnID(curVideoBean.getColumnID());
            // A null or blank URL only shows a toast; nothing is played and the activity stays
            // open.
            if (videoBean.getVideoUrl() == null || videoBean.getVideoUrl().trim().length() <= 0) {
                Toast.makeText(VideoListActivity.this, "该视频暂时不能播放", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Playback starts and this list closes only when NetStateRecevier.netCanUse is true;
            // otherwise a toast is shown for 1000 ms.
            if (NetStateRecevier.netCanUse) {
                CommonDoBack.playVideo(VideoListActivity.this, "video",  videoBean);
                VideoListActivity.this.finish();
            } else {
                ToaskShow.showToast(VideoListActivity.this, "网络连接不畅，请检查后重试", 1000);
            }
            // Returning false leaves the click unconsumed for the list's own handling.
            return false;
        }
    }

    /**
     * 月份分组点击，未加载的月份在后台获取该月节目列表
     */
    class IsMonthGroupClickListener implements ExpandableListView.OnGroupClickListener {
        public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {

            // Only a group with no videos yet (null or empty) triggers a request; already loaded
            // groups just use the list's default expand and collapse.
            if (monthVideoGroup.get(groupPosition).getGroupChild() == null || monthVideoGroup.get(groupPosition).getGroupChild().size() <= 0) {
                // Not cancelable, unlike the dialog in initLayout; every answer to the request below
                // closes it.
                progressDialog = ProgressDialog.show(
                        VideoListActivity.this, "加载中", "列表努力加载中...", true, false);
                // The same request as for the current month: videos of this column for the tapped
                // group's month, sorted by play time.
                List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
                postData.add(new BasicNameValuePair("cls", "Video"));
                postData.add(new BasicNameValuePair("method", "getVideoListByMonth"));
                postData.add(new BasicNameValuePair("columnID", curVideoBean.getColumnID()));
                postData.add(new BasicNameValuePair("sort", "playTime"));
                postData.add(new BasicNameValuePair("month", monthVideoGroup.get(groupPosition).getMonth()));
                // The month's list is fetched off the UI thread; its answer comes back on it.
                ThreadPoolUtils.execute(new DoHttpRequest(1, "http://vod.example/ajax/DealRequest.do", postData,
                        new DoHttpRequest.CallbackListener() {
                    // Any failure in parsing, including a missing "code" entry, lands in the
                    // catch, which closes the dialog and shows the no-programme toast.
                    public void callBack(String result) {
                        try {
                            String resultCode = ParseXMLTools.getResultCode(result).get("code").toString();
                            // Only result code 100 stores the videos; any other code closes the
                            // dialog with a toast.
                            if (resultCode != null && Integer.parseInt(resultCode) == 100) {
                                List<VideoBean> childList;
                                XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
                                childList = (List<VideoBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, VideoBean.class, result);
                                // resultSet is a static field on ParseXMLTools, read right after
                                // the parse to detect a server timeout; the code still stores
                                // whatever was parsed.
                                if (ParseXMLTools.resultSet.equals("no_code")) {
                                    Toast.makeText(VideoListActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                                // A null or empty list leaves getChildrenCount at 0, and the check
                                // above then sends a new request on the next tap of this group.
                                monthVideoGroup.get(groupPosition).setGroupChild(childList);
                                // monthVideoAdapter is the adapter built in
                                // GetGroupChildCallBackListener; the refresh makes the new videos
                                // show under the group.
                                monthVideoAdapter.notifyDataSetChanged();
                                LoadingDialogHandle.sendEmptyMessage(0);
                            } else {
                                LoadingDialogHandle.sendEmptyMessage(0);
                                Toast.makeText(VideoListActivity.this, "该栏下暂无节目单", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LoadingDialogHandle.sendEmptyMessage(0);
                            Toast.makeText(VideoListActivity.this, "该栏下暂无节目单", Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
            }
            // Returning false lets the list expand or collapse the group as usual while its videos
            // load.
            return false;
        }
    }

    /**
     * 获得月份下节目列表回调函数类
     */
    class GetGroupChildCallBackListener implements DoHttpRequest.CallbackListener {
        /**
         * Position in monthVideoGroup of the group this answer fills; it also chooses the group to
         * expand.
         */
        private int index;

        public GetGroupChildCallBackListener(int i) {
            this.index = i;
        }

        /**
         * Sent by MonthListCallBackListener for each group whose month matches curMonth.
         */
        public void callBack(String result) {
            XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
            childList = (List<VideoBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, VideoBean.class, result);
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(VideoListActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            // A null or empty answer returns here before any dismiss message is queued or any
            // empty state is shown.
            if (childList == null || childList.size() <= 0) {
                return;
            }
            try {
                // Unlike the tap handler, the code is read from the header bean filled during the
                // parse.
                String resultCode = xmlHeaderBean.getCode();
                if (resultCode != null && Integer.parseInt(resultCode) == 100) {
                    // The videos are stored before the adapter is built so the expanded group
                    // shows them at once.
                    monthVideoGroup.get(index).setGroupChild(childList);
                    LoadingDialogHandle.sendEmptyMessage(0);
                    // Only the group matching curMonth builds the list; its adapter covers all
                    // groups of monthVideoGroup, the others still without videos.
                    if (curMonth.equals(monthVideoGroup.get(index).getMonth())) {
                        elv = (ExpandableListView) findViewById(R.id.video_list_expandablelist);
                        elv.setVisibility(View.VISIBLE);
                        monthVideoAdapter = new MonthVideoAdapter(VideoListActivity.this, monthVideoGroup);
                        elv.setAdapter(monthVideoAdapter);
                        elv.setOnGroupClickListener(new IsMonthGroupClickListener());
                        elv.setOnChildClickListener(new IsMonthChildClickListener());
                        // Only the current month is opened; other groups stay collapsed and load
                        // when tapped.
                        elv.expandGroup(index);
                        // No group arrow or dividers; getGroupView draws its own expand icon and
                        // the listselect drawable serves as the selector.
                        elv.setGroupIndicator(null);
                        elv.setDivider(null);
                        Drawable drawable = getResources().getDrawable(R.drawable.listselect);
                        elv.setSelector(drawable);
                    }
                } else {
                    // A result code other than 100, or any exception below, turns the screen into
                    // the empty state after closing the dialog.
                    LoadingDialogHandle.sendEmptyMessage(0);
                    noVideoListContent();
                }
            } catch (Exception e) {
                LoadingDialogHandle.sendEmptyMessage(0);
                noVideoListContent();
            }
        }
    }

    /**
     * 点播栏目（获得点播月份列表回调函数类）
     */
    class MonthListCallBackListener implements DoHttpRequest.CallbackListener {
        public void callBack(String result) {
            XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
            // The field is replaced even when the parse yields null, which the next check catches.
            monthVideoGroup = (List<MonthVideoGroup>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
                    MonthVideoGroup.class, result);
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(VideoListActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            // A null parse returns here with no dismiss message queued; so does a result code
            // other than 100 below.
            if (monthVideoGroup == null) {
                return;
            }
            try {
                String resultCode = xmlHeaderBean.getCode();
                if (resultCode == null || Integer.parseInt(resultCode) != 100) {
                    return;
                }
                // No months come as no item or as one empty item.
                if (monthVideoGroup.size() == 0 || monthVideoGroup.get(0) == null) {
                    // Closes the dialog and shows the empty picture instead of an empty expandable
                    // list.
                    LoadingDialogHandle.sendEmptyMessage(0);
                    noVideoListContent();
                } else {
                    // Every group is checked, so each group equal to curMonth gets its own request
                    // with its own index; when none matches, nothing is sent from here.
                    for (int i = 0; i < monthVideoGroup.size(); i++) {
                        if (curMonth.equals(monthVideoGroup.get(i).getMonth())) {
                            List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
                            postData.add(new BasicNameValuePair("cls", "Video"));
                            postData.add(new BasicNameValuePair("method", "getVideoListByMonth"));
                            postData.add(new BasicNameValuePair("columnID", curVideoBean.getColumnID()));
                            postData.add(new BasicNameValuePair("sort", "playTime"));
                            postData.add(new BasicNameValuePair("month", monthVideoGroup.get(i).getMonth()));
                            DoHttpRequest listRequest = new DoHttpRequest(
                                    1,
                                    "http://vod.example/ajax/DealRequest.do",
                                    postData,
                                    new GetGroupChildCallBackListener(i));
                            ThreadPoolUtils.execute(listRequest);
                        }
                    }
                }
            } catch (Exception e) {
                // Parse failures only log through CommonDoBack.print; the dialog is not closed by
                // this path.
                CommonDoBack.print(3, Tag, "解析月份点播列表XML异常" + e.getMessage());
            }
        }
    }

    /**
     * 非月份点播栏目
     */
    class NotMonthVideoAdapter extends BaseAdapter {
        /**
         * Created from the activity context; inflates the flat-list row layout.
         */
        private LayoutInflater mInflater;

        /**
         * Private, but the outer activity can still call it because this is an inner class.
         */
        private NotMonthVideoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Reads the activity's notMonthVideoList directly, so items the handler adds show after
         * notifyDataSetChanged.
         */
        public int getCount() {
            return notMonthVideoList.size();
        }

        public Object getItem(int position) {
            return notMonthVideoList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a new row and holder, so no row keeps the listener, colours or
         * background of an earlier position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            NotMonthListViewHolder holder;
            if (convertView != null) {
                holder = (NotMonthListViewHolder) convertView.getTag();
            }
            convertView = mInflater.inflate(R.layout.not_month_list_cell, null);
            holder = new NotMonthListViewHolder();
            holder.playTime = (TextView) convertView.findViewById(R.id.not_month_video_header);
            holder.title = (TextView) convertView.findViewById(R.id.not_month_video_body);
            convertView.setTag(holder);
            // Shows characters 5 to 9 of the play time; a play time shorter than ten characters
            // makes subSequence throw.
            holder.playTime.setText(notMonthVideoList.get(position).getPlayTime()
                    .subSequence(5, 10));
            holder.title.setText(notMonthVideoList.get(position).getVideoName());
            // A row whose video id differs from programID gets normal colours and a click
            // listener; the row equal to programID is highlighted and cannot be clicked.
            if (!notMonthVideoList.get(position).getVideoID().equals(programID)) {
                convertView.setVisibility(View.VISIBLE);
                holder.playTime.setTextColor(getResources().getColor(R.color.video_list_header));
                holder.title.setTextColor(getResources().getColor(R.color.video_list_body));
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The bean is read from the list when the row is clicked, at the position
                        // this row was built for.
                        VideoBean videoBean = notMonthVideoList.get(position);
                        // Marked as a non-month entry and given the column id and name of
                        // curVideoBean, which the converted beans do not otherwise carry.
                        videoBean.setIsMonth("0");
                        videoBean.setColumnID(curVideoBean.getColumnID());
                        videoBean.setColumnName(curVideoBean.getColumnName());
                        if (videoBean.getVideoUrl() == null || videoBean.getVideoUrl().trim().length() <= 0) {
                            Toast.makeText(VideoListActivity.this, "该视频暂时不能播放", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Same rule as the month list: playback and finish only with a usable
                        // network, else a 1000 ms toast.
                        if (NetStateRecevier.netCanUse) {
                            CommonDoBack.playVideo(VideoListActivity.this, "video", videoBean);
                            VideoListActivity.this.finish();
                        } else {
                            ToaskShow.showToast(VideoListActivity.this, "网络连接不畅，请检查后重试", 1000);
                        }
                    }
                });
            } else {
                convertView.setBackgroundResource(R.color.video_player_nowplay_bg);
                holder.playTime.setTextColor(getResources().getColor(R.color.video_player_nowplay_text));
                holder.title.setTextColor(getResources().getColor(R.color.video_player_nowplay_text));
            }
            return convertView;
        }
    }

    /**
     * 非月份点播栏目（更多数据回调类）
     */
    class MoreNotMonthListCallBackListener implements DoHttpRequest.CallbackListener {
        /**
         * Answer to getMoreNotMonthList; with result code 100 the parsed list goes to
         * notMonthHandler as message 2, which appends it.
         */
        public void callBack(String result) {
            List<VideoNotMonthBean> notMonthMoreList;
            XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
            notMonthMoreList = (List<VideoNotMonthBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
                    VideoNotMonthBean.class, result);
            // The timeout toast is shown, but parsing still goes on to the result code check.
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(VideoListActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            try {
                String resultCode = xmlHeaderBean.getCode();
                if (resultCode != null && Integer.parseInt(resultCode) == 100) {
                    // The list is sent even when empty; case 2 of the handler then stops automatic
                    // fetching and hides the footer.
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = notMonthMoreList;
                    notMonthHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                CommonDoBack.print(3, Tag, "解析非月份点播XML异常" + e.getMessage());
            }
        }
    }

    /**
     * 非月份点播栏目（之前数据回调类）
     */
    class PreNotMonthListCallBackListener implements DoHttpRequest.CallbackListener {
        /**
         * Answer to getPreNotMonthList; with result code 100 the parsed list goes to
         * notMonthHandler as message 1, which prepends it.
         */
        public void callBack(String result) {
            List<VideoNotMonthBean> notMonthPreList;
            XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
            notMonthPreList = (List<VideoNotMonthBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
                    VideoNotMonthBean.class, result);
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(VideoListActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            try {
                String resultCode = xmlHeaderBean.getCode();
                if (resultCode != null && Integer.parseInt(resultCode) == 100) {
                    // Unlike the first page, trailing end-marker items are not removed here; case
                    // 1 checks only whether the first item has an id.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = notMonthPreList;
                    notMonthHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                CommonDoBack.print(3, Tag, "解析非月份点播XML异常" + e.getMessage());
            }
        }
    }

    /**
     * 非月份点播栏目（本页数据回调类）
     */
    class NotMonthListCallBackListener implements DoHttpRequest.CallbackListener {
        /**
         * Answer to the first flat-list request; it sets up the pull-to-refresh view and sends the
         * page to notMonthHandler as message 0.
         */
        public void callBack(String result) {
            List<VideoNotMonthBean> notMonthFirstList;
            XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
            notMonthFirstList = (List<VideoNotMonthBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean,
                    VideoNotMonthBean.class, result);
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(VideoListActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            // No items means no list setup, so the pull-to-refresh view stays hidden.
            if (notMonthFirstList == null || notMonthFirstList.size() <= 0) {
                return;
            }
            try {
                String resultCode = xmlHeaderBean.getCode();
                if (resultCode != null && Integer.parseInt(resultCode) == 100) {
                    // A new list replaces any earlier one before case 0 appends to it, so lv and
                    // the adapter start over from this page.
                    notMonthVideoList = new LinkedList<VideoBean>();
                    // The view is looked up here, not in initLayout, so it appears and gets its
                    // listener only after a successful first page; lv is needed by case 0.
                    notMonthListPullDownView = (PullToRefreshListView) findViewById(R.id.video_list_listview);
                    notMonthListPullDownView.setVisibility(View.VISIBLE);
                    notMonthListPullDownView.setOnPullDownListener(new NotMonthPullDownListener());
                    lv = notMonthListPullDownView
                            .getListView();
                    Message msg = new Message();
                    msg.what = 0;
                    // 末尾的结束标记项不显示
                    if ("true".equals(notMonthFirstList.get(notMonthFirstList.size() - 1).getEnd())) {
                        // With three items whose last has end "true", two are shown; with one such
                        // item the list becomes empty and case 0 hides the header and footer.
                        notMonthFirstList.remove((notMonthFirstList.size() - 1));
                    }
                    msg.obj = notMonthFirstList;
                    notMonthHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                CommonDoBack.print(3, Tag, "解析非月份点播XML异常" + e.getMessage());
            }
        }
    }

    /**
     * Installed by NotMonthListCallBackListener: pulling down asks the earlier page, reaching the
     * end asks the next page.
     */
    class NotMonthPullDownListener implements PullToRefreshListView.OnPullDownListener {
        /**
         * 刷新列表 正在加载之前的数据...
         */
        public void onRefresh() {
            getPreNotMonthList();
        }

        /**
         * 获取更多 正在加载更多列表...
         */
        public void onMore() {
            getMoreNotMonthList();
        }
    }

    //点播月份栏目列表数据
    private class MonthVideoAdapter extends BaseExpandableListAdapter {

        /**
         * The context is used only to inflate group and child rows.
         */
        Context context;
        /**
         * Holds the list given at construction; setGroupChild calls on monthVideoGroup's items
         * reach it while monthVideoGroup still refers to that same list.
         */
        private List<MonthVideoGroup> group;

        public MonthVideoAdapter(Context context, List<MonthVideoGroup> group) {
            this.context = context;
            this.group = group;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * A group with no videos loaded reports 0 children, so expanding it shows nothing until
         * its request answers.
         */
        public int getChildrenCount(int groupPosition) {
            int ccount = 0;
            if (group.get(groupPosition).getGroupChild() != null)
                ccount = group.get(groupPosition).getChildSize();
            return ccount;
        }

        /**
         * Reuses convertView through its tag holder, so every value that differs by row, including
         * the background, is set again each call.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLatsChild,
                                 View convertView, ViewGroup parent) {
            try {
                // cellIndex is 0 on every call, so the row background is looked up each time.
                int cellIndex = 0;
                VideoBean _videodata = null;
                if (group.get(groupPosition) != null) {
                    // The child is taken from the group by position; getChildrenCount bounds
                    // childPosition by the loaded size.
                    _videodata = group
                            .get(groupPosition).getVideoBean(childPosition);
                    MonthListViewHolder holder;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(
                                R.layout.is_month_list_cell, null);
                        holder = new MonthListViewHolder();
                        holder.playTime = (TextView) convertView
                                .findViewById(R.id.playtime);
                        holder.title = (TextView) convertView
                                .findViewById(R.id.videoname);
                        convertView.setTag(holder);
                    } else {
                        holder = (MonthListViewHolder) convertView.getTag();
                    }
                    RelativeLayout background = null;
                    if (cellIndex == 0) {
                        background = (RelativeLayout) convertView.findViewById(R.id.contentcell);
                    }
                    // 当前播放的节目高亮显示
                    if (_videodata.getVideoID().equals(curVideoBean.getVideoID())) {
                        // The row of curVideoBean's video is highlighted; every other row gets the
                        // low_bg drawable back, which matters because rows are reused.
                        background.setBackgroundResource(R.color.video_player_nowplay_bg);
                    } else {
                        background.setBackgroundResource(R.drawable.low_bg);
                    }
                    // Characters 5 to 9 of the play time, as in the flat list.
                    holder.playTime.setText(_videodata.getPlayTime().subSequence(5, 10));
                    holder.title.setText(_videodata.getVideoName());
                    holder.title.setGravity(Gravity.LEFT);
                }
                // Any exception while binding is printed and the method falls through to return
                // null.
                return convertView;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Returns the VideoBean, which is what IsMonthChildClickListener reads by the same
         * positions.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return group.get(groupPosition).getVideoBean(childPosition);
        }

        /**
         * Every child is selectable, so child clicks reach IsMonthChildClickListener.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * The group object is its month text, the same value compared with curMonth.
         */
        public Object getGroup(int groupPosition) {

            return group.get(groupPosition).getMonth();
        }

        public int getGroupCount() {

            return group.size();
        }

        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        /**
         * The expand icon and background are set from isExpanded on every call, since the group
         * indicator is switched off.
         */
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.is_month_list_expand, null);
                }
                TextView title = (TextView) convertView.findViewById(R.id.month);
                title.setText(group.get(groupPosition).getMonth());
                ImageView image = (ImageView) convertView.findViewById(R.id.expandicon);
                RelativeLayout expandHistory = (RelativeLayout) convertView.findViewById(R.id.monthexpand);
                if (isExpanded) {
                    image.setImageResource(R.drawable.iconcollapsibletrue);
                    expandHistory.setBackgroundResource(R.drawable.collapsibletrue);
                } else {
                    image.setImageResource(R.drawable.iconcollapsiblefalse);
                    expandHistory.setBackgroundResource(R.drawable.collapsiblefalse);
                }
                return convertView;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Ids are positions, which change when the list changes, so they are reported as not
         * stable.
         */
        public boolean hasStableIds() {

            return false;
        }

        /**
         * Both overrides only call the base class; expanding or collapsing triggers no loading
         * here.
         */
        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }
    }

    /**
     * 月份点播列表项
     * combine the info of the widgetes in the XML
     */
    public final class MonthListViewHolder {
        /**
         * Row views of a month child, kept in the row's tag so reused rows skip findViewById.
         */
        public TextView playTime;
        public TextView title;
    }

    /**
     * 非月份点播列表项
     * combine the info of the widgetes in the XML
     */
    public final class NotMonthListViewHolder {
        /**
         * Row views of a flat-list entry; getView builds a new one for every row.
         */
        public TextView playTime;
        public TextView title;
    }

    /**
     * Created on the main thread with the no-argument Handler constructor, so its messages run
     * there; only what 0 is handled and closes the current progressDialog.
     */
    private Handler LoadingDialogHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Also bound to the main thread; what 0 shows the first page, 1 prepends an earlier page, 2
     * appends a later one. msg.obj holds a list of VideoNotMonthBean in each case.
     */
    private Handler notMonthHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each VideoNotMonthBean is copied into a new VideoBean field by field; its
                    // program value becomes the column id.
                    List<VideoNotMonthBean> tem = (List<VideoNotMonthBean>) msg.obj;
                    List<VideoBean> tempNotMonthFirstList = new ArrayList<VideoBean>();
                    for (VideoNotMonthBean videoNotMonthBean : tem) {
                        VideoBean videoBean = new VideoBean();
                        videoBean.setVideoID(videoNotMonthBean.getVideoId());
                        videoBean.setVideoName(videoNotMonthBean.getVideoName());
                        videoBean.setPlayTime(videoNotMonthBean.getPlayTime());
                        videoBean.setColumnID(videoNotMonthBean.getProgram());
                        videoBean.setVideoUrl(videoNotMonthBean.getVideoUrl());
                        videoBean.setEnd(videoNotMonthBean.getEnd());
                        videoBean.setIsMonth(videoNotMonthBean.getIsMonth());
                        tempNotMonthFirstList.add(videoBean);
                    }
                    // Reached with an empty list when the only item was an end marker; automatic
                    // fetching is turned off and header and footer hidden.
                    if (tempNotMonthFirstList == null || tempNotMonthFirstList.size() <= 0) {
                        notMonthListPullDownView.enableAutoFetchMore(false, 0);
                        notMonthListPullDownView.setHideHeader();
                        notMonthListPullDownView.setHideFooter();
                        notMonthListPullDownView.notifyDidMore();
                        LoadingDialogHandle.sendEmptyMessage(0);
                    } else {
                        for (int i = 0; i < tempNotMonthFirstList.size(); i++) {
                            notMonthVideoList.add(tempNotMonthFirstList.get(i));
                        }
                        // A new adapter is set on lv for each first page, over the list
                        // NotMonthListCallBackListener just created.
                        notMonthVideoAdapter = new NotMonthVideoAdapter(VideoListActivity.this);
                        lv.setAdapter(notMonthVideoAdapter);
                        // Automatic "more" fetching is switched on with the current list size, and
                        // header and footer are shown so both refresh and more can be triggered.
                        notMonthListPullDownView.enableAutoFetchMore(true, notMonthVideoList.size());
                        notMonthListPullDownView.setShowHeader();
                        notMonthListPullDownView.setShowFooter();
                        notMonthListPullDownView.notifyDidMore();
                        LoadingDialogHandle.sendEmptyMessage(0);
                    }

                    break;
                case 1:
                    // Same field-by-field copy as case 0, for the earlier page.
                    List<VideoNotMonthBean> temp = (List<VideoNotMonthBean>) msg.obj;
                    List<VideoBean> tempNotMonthPreList = new ArrayList<VideoBean>();
                    for (VideoNotMonthBean videoNotMonthBean : temp) {
                        VideoBean videoBean = new VideoBean();
                        videoBean.setVideoID(videoNotMonthBean.getVideoId());
                        videoBean.setVideoName(videoNotMonthBean.getVideoName());
                        videoBean.setPlayTime(videoNotMonthBean.getPlayTime());
                        videoBean.setColumnID(videoNotMonthBean.getProgram());
                        videoBean.setVideoUrl(videoNotMonthBean.getVideoUrl());
                        videoBean.setEnd(videoNotMonthBean.getEnd());
                        videoBean.setIsMonth(videoNotMonthBean.getIsMonth());
                        tempNotMonthPreList.add(videoBean);
                    }
                    // No new data when the page is empty or its first item has no id; the refresh
                    // is ended with a toast and the list is unchanged.
                    if (tempNotMonthPreList == null || tempNotMonthPreList.size() <= 0 || tempNotMonthPreList.get(0).getVideoID() == null) {
                        Toast.makeText(VideoListActivity.this, "没有最新数据", Toast.LENGTH_LONG).show();
                        notMonthVideoAdapter.notifyDataSetChanged();
                        notMonthListPullDownView.RefreshComplete();
                    } else {
                        for (int i = tempNotMonthPreList.size() - 1; i >= 0; i--) {
                            // addFirst from the batch's end keeps its order ahead of the existing items.
                            notMonthVideoList.addFirst(tempNotMonthPreList.get(i));
                        }
                        notMonthVideoAdapter.notifyDataSetChanged();
                        notMonthListPullDownView.RefreshComplete();
                    }
                    break;
                case 2:
                    // Same field-by-field copy as case 0, for the next page.
                    List<VideoNotMonthBean> tmp = (List<VideoNotMonthBean>) msg.obj;
                    List<VideoBean> tempNotMonthMoreList = new ArrayList<VideoBean>();
                    for (VideoNotMonthBean videoNotMonthBean : tmp) {
                        VideoBean videoBean = new VideoBean();
                        videoBean.setVideoID(videoNotMonthBean.getVideoId());
                        videoBean.setVideoName(videoNotMonthBean.getVideoName());
                        videoBean.setPlayTime(videoNotMonthBean.getPlayTime());
                        videoBean.setColumnID(videoNotMonthBean.getProgram());
                        videoBean.setVideoUrl(videoNotMonthBean.getVideoUrl());
                        videoBean.setEnd(videoNotMonthBean.getEnd());
                        videoBean.setIsMonth(videoNotMonthBean.getIsMonth());
                        tempNotMonthMoreList.add(videoBean);
                    }
                    // An empty page stops automatic fetching and hides the footer; notMonthCurPage
                    // has already been raised for this request.
                    if (tempNotMonthMoreList == null || tempNotMonthMoreList.size() <= 0) {
                        notMonthListPullDownView.notifyDidMore();
                        notMonthListPullDownView.enableAutoFetchMore(false, notMonthVideoList.size());
                        notMonthListPullDownView.setHideFooter();
                    } else {
                        for (int i = 0; i < tempNotMonthMoreList.size(); i++) {
                            // Items without a video id are skipped one by one, unlike case 1,
                            // which looks only at the first item.
                            if (tempNotMonthMoreList.get(i).getVideoID() != null) {
                                notMonthVideoList.add(tempNotMonthMoreList.get(i));
                            }
                        }
                        // The adapter refresh comes before notifyDidMore so the new rows exist
                        // when the view finishes its "more" state.
                        notMonthVideoAdapter.notifyDataSetChanged();
                        notMonthListPullDownView.notifyDidMore();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
