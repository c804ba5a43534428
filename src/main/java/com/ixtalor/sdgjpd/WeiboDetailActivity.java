/*
 * Shows the posts of one Weibo account, taken from the WeiboID and WeiboName extras, in a
 * pull-to-refresh list. The posts come from a backend endpoint one page at a time, and paging is
 * driven by currPage. The first page and each later page are requested on ThreadPoolUtils. Their
 * callbacks parse the XML answer and pass the list to weiboDetailHandler, which fills the shared
 * weiboList that the adapter reads. After the first load, the handler also fills in the follower
 * count and avatar, and asks the Weibo friendships API whether the customer already follows the
 * account. The follow icon posts to friendships/create or friendships/destroy depending on
 * Followed, or sends the user to log in or to bind a Weibo account first.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.ixtalor.sdgjpd.pojo.ErrorCodeBean;
import com.ixtalor.sdgjpd.pojo.HostWeiboAccountBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.pull.PullToRefreshListView;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdgjpd.utils.Constants;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.JsonUtil;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.RemoteImageHelper;
import com.ixtalor.sdgjpd.utils.SynDoHttpRequest;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;
import com.ixtalor.sdgjpd.weibo.BindSinaWeiboActivity;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Registered as the pull listener of wdPullDownView, so the list view calls onRefresh and onMore
 * on this activity.
 */
public class WeiboDetailActivity extends Activity implements PullToRefreshListView.OnPullDownListener{

    /**
     * Log tag passed to CommonDoBack.print in onMore and in the more-list callback.
     */
    private String Tag="WeiboDetailActivity";

    private TextView weiboNameText;			//微博名称
    private TextView weiboFollowerText;		//关注数
    private ImageView weiboHeaderImage;		//微博头像
    private ImageView weiboAttentionImage; 	//关注微博
    private PullToRefreshListView wdPullDownView;					//下拉刷新的ListView
    private ListView wdlListView;								//微博详情ListView

    /**
     * Sent as the weiboAccount parameter of every list request built by makeWeiboDetailList.
     */
    private String weiboID;			//微博ID

    private String weiboName;		//微博名称

    /**
     * Starts false. It is set by the friendships/show check after the first load and by both
     * follow callbacks, and the icon click reads it to choose destroy or create.
     */
    private boolean Followed;		//是否关注了该微博

    /**
     * Filled from getOffcialID of the first entry in the first loaded page, and posted as uid in
     * both follow requests.
     */
    private String UID;				//微博UID

    private String FollowURL;		//获取是否关注的URL

    private ProgressDialog progressDialog;  //请求数据时的动画

    /**
     * Starts at 1 and only grows when a page's last item has end "false". A page that ends with
     * the end marker leaves it unchanged.
     */
    private int currPage=1;

    /**
     * Replaced on every more callback by the parsed page before it is handed to the handler.
     */
    private List<HostWeiboAccountBean> moreWeiboList;//加载更多时接收数据用的集合


    private static final int WHAT_DID_LOAD_DATA = 0;		//加载数据事件

    private static final int WHAT_DID_REFRESH = 1;			//下拉刷新事件

    private static final int WHAT_DID_MORE = 2;				//更多事件


    /**
     * Created anew in the first-load callback. The adapter reads it live, and later pages are
     * appended to it.
     */
    private LinkedList<HostWeiboAccountBean> weiboList;		//该微博的微博集合

    /**
     * Shared by the unfollow and follow callbacks, each of which overwrites it before checking it.
     */
    private ErrorCodeBean error;					//关注时错误

    private RemoteImageHelper lazyWeiboImageHelper=new RemoteImageHelper(); //异步加载图片类

    private WeiboDetailListAdapter weiboDetailListAdapter;			//微博详情Adapter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_detail_page);

        // The starting intent must carry extras; WeiboID and WeiboName are read from them.
        weiboID=getIntent().getExtras().getString("WeiboID");
        weiboName=getIntent().getExtras().getString("WeiboName");

        // initLayout runs before initData, so the progress dialog and list view exist before the
        // first-load callback can cancel or fill them.
        initLayout();		//初始化界面
        initData();			//初始化数据
    }

    //初始化界面
    private void initLayout(){

        weiboNameText=(TextView)findViewById(R.id.weibo_detail_page_detail_name);

        weiboFollowerText=(TextView)findViewById(R.id.weibo_detail_page_detail_fensi);

        weiboHeaderImage=(ImageView)findViewById(R.id.weibo_detail_page_detail_photo);

        weiboAttentionImage=(ImageView)findViewById(R.id.weibo_detail_page_detail_attention);

        wdPullDownView=(PullToRefreshListView)findViewById(R.id.weibo_detail_list);

        wdPullDownView.setOnPullDownListener(this);

        wdlListView=wdPullDownView.getListView();

        wdlListView.setOnItemClickListener(new WeiboDetailListItemClick());

        // Hides the pull header; onRefresh does nothing, so only loading more is in use.
        wdPullDownView.setHideHeader();

        weiboNameText.setText(weiboName);

        progressDialog=new ProgressDialog(this);

        progressDialog.setMessage("正在加载，请稍候");

        // Stays up until the first-load callback cancels it, which happens only when
        // ParseXMLTools.resultSet is not "no_code".
        progressDialog.show();

        //回退键事件
        ImageButton back=(ImageButton)findViewById(R.id.weibo_detail_page_title_back);

        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                finish();
            }
        });

        //关注/取消关注事件，将请求发送到后台，然后根据请求结果显示成功或者失败
        weiboAttentionImage.setOnClickListener(new View.OnClickListener(){
            @SuppressWarnings("unused")
            @Override
            public void onClick(View v){
                Intent intent=new Intent();
                // Three outcomes: no login opens LoginActivity, login without an access token
                // opens the Weibo binding page, and login with a token follows or unfollows.
                if(CommonDoBack.checkNowIsLogin()){
                    if(ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()!=null){

                        // Followed holds the current state, so a followed account is unfollowed
                        // and any other is followed.
                        if( Followed == true ){

                            List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();

                            postData.add(new BasicNameValuePair("access_token",ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
                            postData.add(new BasicNameValuePair("uid", UID));

                            // The post runs on the pool, and its answer is handled back on the UI
                            // thread.
                            SynDoHttpRequest.doPostInBackground(WeiboDetailActivity.this, "https://api.weibo.com/2/friendships/destroy.json", postData, new DoHttpRequest.CallbackListener() {
                                public void callBack(String result) {
                                    // error is reset for each answer. If it is still null
                                    // afterwards, the post or the parse failed, and the
                                    // failure toast below is shown. A thrown post shows both
                                    // the service toast and the failure toast.
                                    error=null;
                                    if(result==null){

                                        Toast.makeText(WeiboDetailActivity.this, "新浪服务错误", Toast.LENGTH_SHORT).show();

                                    }else{

                                        // Placeholder only; it is replaced by the result of
                                        // JsonUtil.getError, or by null if the parse throws.
                                        error=new ErrorCodeBean();

                                        try{
                                            error = JsonUtil.getError(result);
                                        }catch (Exception e){

                                            error=null;
                                        }
                                    }

                                    if(error==null){

                                        Toast.makeText(WeiboDetailActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();

                                    }else if(error.getError_code()==null){

                                        // A parsed answer without an error code counts as success,
                                        // so the flag and icon switch to the not-followed state.
                                        Followed = false;
                                        weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attention);

                                        Toast.makeText(WeiboDetailActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();

                                    }else {

                                        // Error code 20506 is handled like success here, and in
                                        // this branch CommonDoBack.attentionWeibo is also called
                                        // with the customer's uid.
                                        if(error.getError_code().equals("20506")){

                                            Followed = false;
                                            weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attention);
                                            Toast.makeText(WeiboDetailActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                                            CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper().getCustomer().getUid());
                                        } else {

                                            Toast.makeText(WeiboDetailActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            });

                        }else{

                            // Follow path, built the same way as the unfollow post but sent to
                            // friendships/create.
                            List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();

                            postData.add(new BasicNameValuePair("access_token",ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
                            postData.add(new BasicNameValuePair("uid", UID));

                            SynDoHttpRequest.doPostInBackground(WeiboDetailActivity.this, "https://api.weibo.com/2/friendships/create.json", postData, new DoHttpRequest.CallbackListener() {
                                public void callBack(String result) {
                                    error=null;
                                    if(result==null){
                                        Toast.makeText(WeiboDetailActivity.this, "新浪服务错误", Toast.LENGTH_SHORT).show();
                                    }else{
                                        error=new ErrorCodeBean();

                                        try{
                                            error = JsonUtil.getError(result);
                                        }catch (Exception e){

                                            error=null;
                                        }
                                    }

                                    if(error==null){
                                        Toast.makeText(WeiboDetailActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                                    }else if(error.getError_code()==null){
                                        Followed = true;
                                        weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attentioned);
                                        Toast.makeText(WeiboDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                                        // On success, CommonDoBack.attentionWeibo is called with
                                        // the customer's uid, as in the 20506 branch below.
                                        CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper().getCustomer().getUid());
                                    }else {


                                        // Error code 20506 gets the same result as a success:
                                        // followed state, followed icon and success toast.
                                        if(error.getError_code().equals("20506")){
                                            Followed = true;
                                            weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attentioned);
                                            Toast.makeText(WeiboDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                                            CommonDoBack.attentionWeibo(ApplicationHelper.getApplicationHelper().getCustomer().getUid());
                                        }else {
                                            Toast.makeText(WeiboDetailActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            });
                        }
                    }else {

                        // Parameters for the OAuth2 authorize page; response_type "token" asks for
                        // the access token directly in the redirect.
                        WeiboParameters parameters=new WeiboParameters();       //请求参数
                        parameters.add("client_id", "YOUR_WEIBO_APP_KEY");
                        parameters.add("response_type", "token");
                        parameters.add("redirect_uri", "http://web.example/app/jsp/weixin/liveVideo.jsp");
                        parameters.add("display", "mobile");

                        // The encoded parameters are appended as the query string of the authorize
                        // endpoint.
                        String url=Weibo.URL_OAUTH2_ACCESS_AUTHORIZE+"?"+ Utility.encodeUrl(parameters);    //跳转的URL地址

                        intent.setClass(WeiboDetailActivity.this, BindSinaWeiboActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                        intent.putExtra("customerId", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());

                        intent.putExtra("programName", "示例频道");
                        intent.putExtra("fxType", "liveVideo");
                        intent.putExtra("url", url);
                        // Started for a result with request code 1; customerId, programName,
                        // fxType and url travel as extras to the binding page.
                        WeiboDetailActivity.this.startActivityForResult(intent, 1);

                    }
                }else {
                    // No login, so the user is sent to LoginActivity and nothing is posted.
                    intent.setClass(WeiboDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    //加载数据事件
    private Handler weiboDetailHandler = new Handler(){

        // Created when the activity object is built, so it is tied to the main thread's looper.
        // Messages sent from the pool-thread callbacks are handled here, where views may be
        // touched.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){

                // First page: msg.obj is the parsed list, and weiboList has just been replaced by
                // an empty list.
                case WHAT_DID_LOAD_DATA:

                    if(msg.obj!=null)
                    {
                        List<HostWeiboAccountBean> tempMicroList=(List<HostWeiboAccountBean>)msg.obj;

                        for(int i=0;i<tempMicroList.size();i++){

                            // Only items with end "false" are shown; an item with end "true" works
                            // as an end marker and is never added.
                            if(tempMicroList.get(i).getEnd().equals("false")){
                                weiboList.add(tempMicroList.get(i));
                            }

                            // The page counter moves on only when the last item is a real entry.
                            // For example, a first page of ten real entries moves currPage from 1
                            // to 2 for the next onMore.
                            if(tempMicroList.get(i).getEnd().equals("false")&&i==tempMicroList.size()-1){

                                currPage++;
                            }

                            // A page whose last item is the end marker stops auto-fetch at the
                            // current list size.
                            if(i==tempMicroList.size()-1&& tempMicroList.get(i).getEnd().equals("true")){

                                wdPullDownView.enableAutoFetchMore(false, weiboList.size());
                            }
                        }

                        // A new adapter is made for each first load; later pages only notify this
                        // adapter.
                        weiboDetailListAdapter=new WeiboDetailListAdapter(WeiboDetailActivity.this);

                        wdlListView.setAdapter(weiboDetailListAdapter);

                        // With fewer than ten entries, or a page that ends with the end marker,
                        // the footer is hidden and the state set by the loop stays. Otherwise
                        // auto-fetch is turned on.
                        if(weiboList.size()<10||tempMicroList.get(tempMicroList.size()-1).getEnd().equals("true"))
                        {
                            wdPullDownView.setHideFooter();
                        }
                        else
                        {
                            wdPullDownView.enableAutoFetchMore(true,1);
                            wdPullDownView.setShowFooter();
                        }

                        weiboDetailListAdapter.notifyDataSetChanged();

                        // The account header (followers, avatar, UID) is taken from the first
                        // entry of the list.
                        if(weiboList!=null&&weiboList.size()>0){

                            HostWeiboAccountBean  tempBean=weiboList.get(0);

                            int fen=0;

                            // A null or empty follower count leaves fen at 0.
                            if(tempBean.getFollowersCount()!=null&&(!tempBean.getFollowersCount().equals(""))&&tempBean.getFollowersCount()!=null){
                                fen=Integer.parseInt(tempBean.getFollowersCount());
                            }

                            String fensiCount;

                            // Counts above 10000 are shown in units of ten thousand with one
                            // decimal. For example, 123456 becomes 123 after the division, t = 3
                            // and s = 12, giving "12.3万". A count of exactly 10000 is shown as
                            // "10000".
                            if(fen>10000){
                                fen=fen/1000;
                                int t=fen%10;
                                int s=fen/10;
                                fensiCount=s+"."+t+"万";
                            }else {
                                fensiCount=""+fen;
                            }

                            weiboFollowerText.setText(fensiCount);

                            // The avatar is loaded through the RemoteImageHelper instance owned by
                            // this activity.
                            lazyWeiboImageHelper.loadImage(weiboHeaderImage,tempBean.getProfileImageURL(), true);

                            UID=tempBean.getOffcialID();

                            // The follow state is only checked when the customer is logged in and
                            // holds an access token; otherwise Followed keeps its value.
                            if(CommonDoBack.checkNowIsLogin()){
                                if(ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()!=null){

                                    FollowURL = "https://api.weibo.com/2/friendships/show.json?" +
                                            "access_token=" + ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken() +
                                            "&&source_id=" + ApplicationHelper.getApplicationHelper().getCustomer().getUid() +
                                            "&&target_id=" + UID;
                                    try {
                                        // The answer is read by JsonUtil.getFollowedBy, and the
                                        // icon follows the result. If the request or the parse
                                        // throws, Followed and the icon keep their previous state.
                                        String results = SynDoHttpRequest.doGet(FollowURL);

                                        Followed = JsonUtil.getFollowedBy(results);

                                        if (Followed){
                                            weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attentioned);

                                        }else {

                                            weiboAttentionImage.setBackgroundResource(R.drawable.weibo_attention);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }else{

                            // An empty first page turns auto-fetch off at the current size, which
                            // is zero.
                            wdPullDownView.enableAutoFetchMore(false, weiboList.size());
                        }
                    }

                    break;

                // No message with this code is sent, since onRefresh is empty.
                case WHAT_DID_REFRESH:

                    break;

                case WHAT_DID_MORE:

                    // Later page: entries are appended to the weiboList built by the first load,
                    // so this case needs that load to have happened.
                    if(msg.obj!=null)
                    {
                        List<HostWeiboAccountBean> tempWeiboMoreList=(List<HostWeiboAccountBean>)msg.obj;

                        if(tempWeiboMoreList.size()>0)
                        {
                            for(int i=0;i<tempWeiboMoreList.size();i++){

                                if(tempWeiboMoreList.get(i).getEnd().equals("false")){

                                    weiboList.add(tempWeiboMoreList.get(i));
                                }

                                // Only when the last item is a real entry does the page counter
                                // advance, the pull view learn that loading has finished, and the
                                // footer stay visible for another fetch.
                                if(tempWeiboMoreList.get(i).getEnd().equals("false")&&i==tempWeiboMoreList.size()-1){

                                    currPage++;

                                    wdPullDownView.notifyDidMore();

                                    wdPullDownView.setShowFooter();
                                }

                                // When the last item marks the end, auto-fetch is turned off at
                                // the current list size and the footer is hidden.
                                if(i==tempWeiboMoreList.size()-1&& tempWeiboMoreList.get(i).getEnd().equals("true")){

                                    wdPullDownView.enableAutoFetchMore(false, weiboList.size());
                                    wdPullDownView.setHideFooter();
                                }
                            }

                            // The adapter reads weiboList live, so notifying it is enough to show
                            // the appended entries.
                            weiboDetailListAdapter.notifyDataSetChanged();

                        }else{

                            // An empty page stops auto-fetch at the current list size.
                            wdPullDownView.enableAutoFetchMore(false, weiboList.size());
                        }
                    }else{

                        // A null page also stops auto-fetch, so a failed load does not keep
                        // triggering onMore.
                        wdPullDownView.enableAutoFetchMore(false, weiboList.size());
                    }

                    break;

                default:break;
            }
        }
    };

    //初始化数据
    private void initData(){

        // The first page is posted to the backend on the thread pool, and the answer goes to
        // WeiboDetailListCallBackListener.
        DoHttpRequest getWeiboList=new DoHttpRequest(DoHttpRequest.POST,"http://api.example/ajax/DealRequest.do",
                makeWeiboDetailList(), new WeiboDetailListCallBackListener());
        ThreadPoolUtils.execute(getWeiboList);

    }

    //下拉刷新事件
    public void onRefresh() {


    }

    //加载更多事件
    public void onMore() {

        // Uses the same request as the first load, but with whatever currPage holds now, and sends
        // the answer to the more callback.
        CommonDoBack.print(3, Tag, "更多数据");
        DoHttpRequest microMoreRequest=new DoHttpRequest(DoHttpRequest.POST,"http://api.example/ajax/DealRequest.do",
                makeWeiboDetailList(), new GetMoreWeiboListCallBackListener());
        ThreadPoolUtils.execute(microMoreRequest);

    }

    //初始化URL请求参数
    private List<BasicNameValuePair> makeWeiboDetailList(){
        // Backend call parameters: class and method names, the account from the intent, and the
        // page number.
        List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls","PresenterWeibo"));
        postData.add(new BasicNameValuePair("method","list"));
        postData.add(new BasicNameValuePair("weiboAccount",weiboID));
        // currPage is read when the request is built, so each more-request asks for the page after
        // the last one that ended with a real entry.
        postData.add(new BasicNameValuePair("page",String.valueOf(currPage)));

        return postData;
    }

    //获取该微博集合的回调函数
    class WeiboDetailListCallBackListener implements DoHttpRequest.CallbackListener{
        /**
         * Parses the first page's XML. Whether the list is published depends on the shared
         * ParseXMLTools.resultSet, and a null parse result separately opens ErrorActivity; both
         * can happen for one answer.
         */
        public void callBack(String resultStr){

            XMLHeaderBean xmlHeaderBean=new XMLHeaderBean();

            List<HostWeiboAccountBean> firstMicroList=(List<HostWeiboAccountBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, HostWeiboAccountBean.class, resultStr);

            if(!ParseXMLTools.resultSet.equals("no_code")){

                // The list is replaced before the message is sent, so the handler always appends
                // into an empty list for the first page.
                weiboList=new LinkedList<HostWeiboAccountBean>();

                Message msg = weiboDetailHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                msg.obj=firstMicroList;
                msg.sendToTarget();
                progressDialog.cancel();
            }

            // A null parse result opens ErrorActivity, whether or not a message was sent above.
            if(firstMicroList==null){

                startActivity(new Intent(WeiboDetailActivity.this, ErrorActivity.class));
            }
        }
    }

    //获取更多微博集合的回调函数
    class GetMoreWeiboListCallBackListener implements DoHttpRequest.CallbackListener{
        public void callBack(String resultStr){

            // This empty list is overwritten by the parse result on the next lines.
            moreWeiboList = new ArrayList<HostWeiboAccountBean>();

            XMLHeaderBean xmlHeaderBean=new XMLHeaderBean();

            moreWeiboList=(List<HostWeiboAccountBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, HostWeiboAccountBean.class, resultStr);

            // A "no_code" result only shows a timeout toast; the checks below still decide whether
            // anything is sent.
            if(ParseXMLTools.resultSet.equals("no_code")){

                Toast.makeText(WeiboDetailActivity.this, "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();

            }

            if(moreWeiboList!=null&&moreWeiboList.size()>0){

                // The page is forwarded only when the XML header code parses to 100. Any other
                // code drops the page silently, and a code that cannot be parsed is logged and
                // dropped.
                String resultCode=xmlHeaderBean.getCode();

                if(resultCode!=null){

                    try{

                        if(Integer.parseInt(resultCode)==100){

                            Message msg=weiboDetailHandler.obtainMessage(WHAT_DID_MORE);
                            msg.obj=moreWeiboList;
                            msg.sendToTarget();
                        }

                    }catch(Exception e){

                        CommonDoBack.print(3,Tag,"解析微博详情更多列表XML异常"+e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Caches the five child views of one row so that recycled rows skip findViewById.
     */
    class WeiboDetailListViewHolder {

        TextView presenterName;		//主持人姓名

        TextView creatTime;			//微博创建时间

        TextView content;			//微博内容

        ImageView weiboPic;			//微博图片

        TextView comefrom;			//来自
    }

    //微博详情ListAdapter类
    class WeiboDetailListAdapter extends BaseAdapter {

        /**
         * Built once from the activity context in the constructor and used to inflate new rows.
         */
        private LayoutInflater mInflater;
        @Override
        public int getCount() {
            // Reads the activity's weiboList directly, so the count changes as soon as entries are
            // appended.
            return weiboList.size();
        }

        @Override
        public Object getItem(int i) {
            return weiboList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        private WeiboDetailListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            WeiboDetailListViewHolder holder;
            HostWeiboAccountBean bean = weiboList.get(i);
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in its tag is reused.
            if (view == null) {
                view = mInflater.inflate(R.layout.weibo_detail_list_item, null);
                holder = new WeiboDetailListViewHolder();

                holder.presenterName = (TextView) view.findViewById(R.id.weibo_detail_list_person_name);

                holder.creatTime = (TextView) view.findViewById(R.id.weibo_detail_list_create_time);

                holder.content = (TextView) view.findViewById(R.id.weibo_detail_list_weibo_content);

                holder.weiboPic = (ImageView) view.findViewById(R.id.weibo_detail_list_weibo_pic);

                holder.comefrom = (TextView) view.findViewById(R.id.weibo_detail_list_comefrom);

                view.setTag(holder);
            } else {
                holder = (WeiboDetailListViewHolder) view.getTag();
            }


            holder.presenterName.setText(bean.getBelongName());

            holder.creatTime.setText(bean.getCreatedTime());

            holder.content.setText(bean.getWeiboText());

            holder.comefrom.setText("来自："+bean.getSource());

            // A thumbnail that is null or the literal text "null" hides the image view, so
            // recycled rows don't keep an old picture.
            if(bean.getThumbnailPic()!=null&&!bean.getThumbnailPic().equals("null")){
                holder.weiboPic.setVisibility(View.VISIBLE);
                // Loaded through the shared ApplicationHelper.imageLoader with the display options
                // and listener from Constants.
                ApplicationHelper.imageLoader.displayImage(bean.getThumbnailPic(), holder.weiboPic, Constants.DiOptionsTypeOne, Constants.animateFirstListener);
            }else{
                holder.weiboPic.setVisibility(View.GONE);
            }



            return view;
        }

    }

    //微博列表ListView点击事件
    class WeiboDetailListItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The click position is taken as one past the entry index, so position i opens entry
            // i-1.
            HostWeiboAccountBean weiboContent = weiboList.get(i-1);

            Intent intent=new Intent(WeiboDetailActivity.this,HostWeiboDetailActivity.class);
            // The detail screen gets the post's id under the extra key "weiboID".
            intent.putExtra("weiboID", weiboContent.getWeiboID());
            startActivity(intent);
        }
    }




}
