/*
 * Shows two paged lists in a ViewPager: page 0 holds channel live posts (HostWeiboAccountBean) and
 * page 1 holds official accounts (OfficialWeiboBean). Page 0 loads in onCreate and page 1 loads
 * the first time it is selected. Each page first renders its XML cache file, then POSTs to the
 * same endpoint through ThreadPoolUtils. The first-page callback either keeps the cache, when its
 * SharedPreferences timestamp is under five minutes old, or parses the response, rebuilds the list
 * and rewrites the cache and timestamp. Pull-down and load-more gestures arrive through onRefresh
 * and onMore, whose callbacks hand parsed pages to microHandler or weiboHandler, which add them to
 * the LinkedList the adapters read; Tag_State picks which page a gesture acts on.
 */
package com.ixtalor.sdgjpd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdgjpd.adapter.MyPagerAdapter;
import com.ixtalor.sdgjpd.pojo.HostWeiboAccountBean;
import com.ixtalor.sdgjpd.pojo.OfficialWeiboBean;
import com.ixtalor.sdgjpd.pojo.XMLHeaderBean;
import com.ixtalor.sdgjpd.pull.PullToRefreshListView;
import com.ixtalor.sdgjpd.utils.ApplicationHelper;
import com.ixtalor.sdgjpd.utils.Constants;
import com.ixtalor.sdgjpd.utils.DoHttpRequest;
import com.ixtalor.sdgjpd.utils.Dom4jResolveXML;
import com.ixtalor.sdgjpd.utils.MobileAnimation;
import com.ixtalor.sdgjpd.utils.ParseXMLTools;
import com.ixtalor.sdgjpd.utils.SharedPreferencesUtil;
import com.ixtalor.sdgjpd.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * Describe:微直播Activity
 */
public class MicroprocessorActivity extends Activity implements PullToRefreshListView.OnPullDownListener,
        View.OnClickListener{
    private String Tag="MicroprocessorActivity";
    private int offset = 0;
    /**
     * Index of the page selected last; onPageSelected reads it before overwriting it with the new
     * index.
     */
    private int currIndex = 0;
    /**
     * Tag_State is only ever assigned one of these two field references, so the == tests in
     * onRefresh and onMore pick the page by identity.
     */
    private String Tag_Micro="Micro";
    private String Tag_Weibo="Weibo";
    /**
     * Page a pull or load-more acts on; null until initMicroprocessorData runs at the end of
     * onCreate.
     */
    private String Tag_State;
    private int bmpW;
    /**
     * Message what values for the two list handlers: WHAT_DID_REFRESH carries newer items or null,
     * and WHAT_DID_MORE carries a further page list.
     */
    private final int WHAT_DID_LOAD_DATA = 0;
    private final int WHAT_DID_REFRESH = 1;
    private final int WHAT_DID_MORE = 2;
    //微直播
    private List<String> mStrings = new ArrayList<String>();
    /**
     * Pull list on page v1 (the live page); mListView is its inner ListView.
     */
    private PullToRefreshListView mPullDownView;
    private ViewPager mPager;//页卡内容
    private ImageView microImgLine;// 动画图片
    private ImageView weiboImgLine;
    private TextView microButton;
    private TextView weiboButton;
    private List<View> listViews; // Tab页面列表
    private ListView mListView;
    /**
     * Page number the next live request sends. createMicro resets it to 1 on a network page, and
     * each page whose last item is not an end marker bumps it, so after page 1 it reads 2 and
     * onMore fetches page 2.
     */
    private int microCurPage = 1;
    /**
     * Same counter for the official page, read by makeWeiboPostData when a request is built.
     */
    private int weiboCurPage=1;
    /**
     * Rows backing MicroprocessorAdapter: refreshed items go to the head and further pages to the
     * tail; end-marker items are left out of first and further pages.
     */
    private LinkedList<HostWeiboAccountBean> microWeiboList;
    /**
     * Rows backing WeiboAdapter; createWeibo replaces it whole and weiboHandler grows it.
     */
    private LinkedList<OfficialWeiboBean> weiboList=null;
    /**
     * Most recent parsed lists of each request kind, kept in fields and handed to the handlers
     * through Message.obj.
     */
    private List<HostWeiboAccountBean> firstMicroList;
    private List<HostWeiboAccountBean> moreMicroList;
    private List<OfficialWeiboBean> offwbList;
    private List<OfficialWeiboBean> offwbmoreList;
    /**
     * Cache files holding the raw XML of each page's first response; onCreate sets both paths.
     */
    private String fileURL_Dynamic=null;
    private String fileURL_Microblog=null;
    /**
     * Loading header above the live list; loadingNetDataHeader animates it away once network data
     * arrives.
     */
    private RelativeLayout mPullDownLoadView;
    //判断是否第一次加载完成
    private  boolean firstMicroIsComplete=false;
    /**
     * True until page 1 is first selected, which then triggers its cache read and first request.
     */
    private  boolean FirstLoad;
    /**
     * Set once page 1 has a first page, from the network or from a fresh cache; WeiboMoreTimerTask
     * waits on it before asking for more.
     */
    private  boolean firstWeiboIsComplete=false;
    //判断加载本地数据后，再次请求第一页数据后无数据后加载第一页展示本地缓存数据
    private boolean dyisshowlocal=false;
    private boolean microisshowlocal=false;
    /**
     * Builds both pages, picks the cache paths, hides each loading header whose cache stamp is
     * under five minutes old and wires both pull lists. It then shows the live cache if there is
     * one and starts the live first-page request; page 1 waits for onPageSelected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microprocessor_page);

        //缓存文件路径
        if(getExternalCacheDir()!=null){
            // The cache files go to the external cache when getExternalCacheDir returns a
            // directory, else to the internal cache.
            fileURL_Dynamic=this.getExternalCacheDir().toString() + "/sdgjpdmicroprocessor";//微直播缓存
            fileURL_Microblog=this.getExternalCacheDir().toString() + "/sdgjpdmicroprocessorweibo";//微博缓存
        }else{
            fileURL_Dynamic=this.getCacheDir().toString() + "/sdgjpdmicroprocessor";//微直播缓存
            fileURL_Microblog=this.getCacheDir().toString() + "/sdgjpdmicroprocessorweibo";//微博缓存
        }
        FirstLoad=true;
        ImageButton back= (ImageButton) findViewById(R.id.micro_processor_title_back);
        back.setOnClickListener(this);
        mPager=(ViewPager)findViewById(R.id.Recommend_vPager);
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        View v1=mInflater.inflate(R.layout.microprocessor_tag_one, null);
        View v2=mInflater.inflate(R.layout.microprocessor_tag_two, null);
        listViews.add(v1);
        listViews.add(v2);
        microButton=(TextView)findViewById(R.id.micro_page_content_header_text_one);
        weiboButton=(TextView)findViewById(R.id.micro_page_content_header_text_two);
        microButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        // MyPagerAdapter gets both pages in order, so index 0 is live and index 1 is official,
        // matching onClick and onPageSelected.
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        microImgLine=(ImageView)findViewById(R.id.micro_page_content_header_img_one);
        weiboImgLine=(ImageView)findViewById(R.id.micro_page_content_header_img_two);
        // Only the selected page's underline is visible, and page 0 starts selected.
        weiboImgLine.setVisibility(View.INVISIBLE);

        mPullDownView = (PullToRefreshListView)v1.findViewById(R.id.micro_page_pulldown_list);
        mPullDownLoadView=(RelativeLayout)v1.findViewById(R.id.microprocessor_tag_one_load_header);
        //判断5分钟后重新加载
        //获取本地缓存时间戳
        String res= SharedPreferencesUtil.get(this, "sdgjpdmicroprocessor", "time");
        Date now = new Date();
        // Age in ms of the stored save time; 5*60*1000 = 300000, so a save 120000 ms ago hides the
        // header and one 400000 ms ago leaves it showing.
        Long Difference=(now.getTime()-Long.parseLong(res));
        if(Difference<(5*60*1000)){
            mPullDownLoadView.setVisibility(View.GONE);
        }
        mPullDownView.setOnPullDownListener(this);
        mListView = mPullDownView.getListView();
        mListView.setDivider(getResources().getDrawable(R.color.login_input_divide_line_color));
        mListView.setDividerHeight(1);
        mListView.setOnItemClickListener(new MicroProcessorListItemClick());

        wPullDownView=(PullToRefreshListView)v2.findViewById(R.id.weibo_page_pulldown_list);
        wPullDownLoadView=(RelativeLayout)v2.findViewById(R.id.microprocessor_tag_two_load_header);
        String res_wb= SharedPreferencesUtil.get(this, "sdgjpdmicroprocessorweibo", "time");//本地缓存时间戳
        // Same five-minute test against the official page's cache stamp.
        if((now.getTime()-Long.parseLong(res_wb))<(5*60*1000)){
            wPullDownLoadView.setVisibility(View.GONE);
        }
        wPullDownView.setOnPullDownListener(this);
        wListView = wPullDownView.getListView();
        wListView.setDivider(getResources().getDrawable(
                R.color.login_input_divide_line_color));
        wListView.setDividerHeight(1);
        // The official list starts with its pull header hidden, and onRefresh on that page only
        // hides it again.
        wPullDownView.setHideHeader();
        wListView.setOnItemClickListener(new WeiboListItemClick());


        //显示本地数据
        Dom4jResolveXML d4jXML=new Dom4jResolveXML();
        // A non-empty cache file is rendered at once through createMicro's local path and sets
        // dyisshowlocal, so a later failed request shows a toast instead of closing the screen.
        // With no cache, the loading header is forced visible even when the stamp was fresh.
        if(d4jXML.readFileByChars(fileURL_Dynamic).length()>0){
            createMicro(d4jXML.readFileByChars(fileURL_Dynamic), true);
            dyisshowlocal = true;
        }else{
            mPullDownLoadView.setVisibility(View.VISIBLE);
        }
        //微直播
        initMicroprocessorData();
    }

    /*Weibo*/
    private WeiboAdapter weiboAdapter;
    private PullToRefreshListView wPullDownView;//微博
    private RelativeLayout wPullDownLoadView;
    private ListView wListView;
    /**
     * Marks page 1 active and POSTs page weiboCurPage on the thread pool; FirstWeiboBackListener
     * handles the answer.
     */
    private void initWeiboData()
    {
        Tag_State=Tag_Weibo;
        DoHttpRequest loginRequest=new DoHttpRequest(DoHttpRequest.POST,"http://api.example/ajax/DealRequest.do", makeWeiboPostData(), new FirstWeiboBackListener());
        ThreadPoolUtils.execute(loginRequest);
    }
    /**
     * First-page answer for page 1; it follows FirstMicroCallBackListener but uses the official
     * cache file and key.
     */
    class FirstWeiboBackListener implements DoHttpRequest.CallbackListener{

        @Override
        public void callBack(String result) {
            String res= SharedPreferencesUtil.get(MicroprocessorActivity.this, "sdgjpdmicroprocessorweibo", "time");//本地缓存时间戳
            Date now =new Date();
            Long Difference=now.getTime()-Long.parseLong(res);
            // The displayed cache is kept and result discarded when the stamp is not "0", is under
            // 300000 ms old, the counter is at most 2 and the cache file has content. weiboCurPage
            // then advances so load-more asks for the next page.
            Dom4jResolveXML d4jXML= new Dom4jResolveXML();
           if(!res.equals("0") && Difference < (5*60*1000) && weiboCurPage<=2 && d4jXML.readFileByChars(fileURL_Microblog).length()>0)
            {
                weiboCurPage++;
                firstWeiboIsComplete=true;
            }else {
                // A daemon Timer sends what 2 to loadingNetDataHeader 500 ms later to animate the
                // official loading header away.
                Timer mTimer = new Timer(true);
                TimerTask mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        loadingNetDataHeader.sendEmptyMessage(2);
                    }
                };
                mTimer.schedule(mTimerTask, 500);
                createWeibo(result,false);
                // The response is cached whenever weiboCurPage is 1 or 2 after createWeibo, with
                // the current time saved as the freshness stamp.
                if(weiboCurPage<=2){
                    d4jXML.createXML(fileURL_Microblog, result);//写入缓存
                    Date date = new Date();
                    SharedPreferencesUtil.save(MicroprocessorActivity.this, "sdgjpdmicroprocessorweibo", "time", String.valueOf(date.getTime()));
                }
            }

        }
    }
    /**
     * Turns an XML list into weiboList and rebinds the official list. Local input is parsed
     * without a header and counted as code 100; network input needs header code 100, and on
     * success resets weiboCurPage to 1 and sets firstWeiboIsComplete. A null, empty or non-100
     * result leaves weiboList as it was.
     */
    public void createWeibo(String result,boolean islocal)
    {
        offwbList=new ArrayList<OfficialWeiboBean>();
        XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
        if(islocal){
            offwbList = (List<OfficialWeiboBean>) ParseXMLTools
                    .TNTOBJResolveXML(OfficialWeiboBean.class,result);
        }else{
            offwbList = (List<OfficialWeiboBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, OfficialWeiboBean.class, result);
            // ParseXMLTools.resultSet is read as a class-level flag; "no_code" shows a timeout
            // toast, but processing goes on with whatever list came back.
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(MicroprocessorActivity.this,
                        "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

        if(offwbList != null && offwbList.size() > 0){
            String resultCode = "";
            if(islocal){
                resultCode = "100";
            }else{
                resultCode = xmlHeaderBean.getCode();
            }
            try{
                if (resultCode != null
                        && Integer.parseInt(resultCode) == 100) {
                    weiboList=new LinkedList<OfficialWeiboBean>();
                    if(!islocal){
                        weiboCurPage=1;
                        firstWeiboIsComplete=true;
                    }
                    if (offwbList != null)
                    {
                        // Items whose end is anything but "true" are kept. When the last item is
                        // kept on a network load, weiboCurPage goes from 1 to 2: [a,b,c] gives 3
                        // rows and page 2 next, while [a,b,end] gives 2 rows and the counter stays
                        // at 1.
                        for (int i = 0; i < offwbList.size(); i++) {
                            if(!offwbList.get(i).getEnd().equals("true")){
                                weiboList.add(offwbList.get(i));
                            }
                            if(!offwbList.get(i).getEnd().equals("true") && i==(offwbList.size()-1) && !islocal){
                                weiboCurPage++;
                            }
                        }
                        weiboAdapter=new WeiboAdapter(this);
                        wListView.setAdapter(weiboAdapter);
                        // An end marker as the last item turns auto-fetch off and hides the
                        // footer; otherwise scrolling fetches more pages. Both calls pass the
                        // current row count.
                        if(offwbList != null && offwbList.size()!=0 && offwbList.get(offwbList.size()-1).getEnd().equals("true")){
                            wPullDownView.enableAutoFetchMore(false, weiboList.size());
                            wPullDownView.setHideFooter();
                        }else{
                            wPullDownView.enableAutoFetchMore(true, weiboList.size());
                            wPullDownView.setShowFooter();
                        }
                        weiboAdapter.notifyDataSetChanged();
                    }
                }
            }catch(Exception e){
            }
        }

    }

    /**
     * Pull-down handler. On the live page it asks for items newer than the head of microWeiboList,
     * and GetPreMicroListCallBackListener answers through microHandler with WHAT_DID_REFRESH.
     */
    @Override
    public void onRefresh() {
        if(Tag_State==Tag_Micro)
        {
            // With no live item listed yet there is nothing to ask newer items of, so the pull
            // finds no new data.
            if(microWeiboList==null||microWeiboList.isEmpty()){
                microHandler.sendEmptyMessage(WHAT_DID_REFRESH);
                return;
            }
            DoHttpRequest microMoreRequest=new DoHttpRequest(DoHttpRequest.POST,"http://api.example/ajax/DealRequest.do",makePreMicroPostData(),new GetPreMicroListCallBackListener());
            ThreadPoolUtils.execute(microMoreRequest);
        }else if(Tag_State==Tag_Weibo)
        {
            // The official page sends no refresh request; it only hides its header.
            wPullDownView.setHideHeader();
        }


    }
     //实现加载更多

    @Override
    public void onMore() {
         // Load-more handler. It does not request at once but starts a Timer whose task checks
         // every 100 ms whether the page's first load is complete. Only then does it send one
         // request built from the current page counter.
         if(Tag_State==Tag_Micro)
        {
            Timer mTimer = new Timer();
            MicroMoreTimerTask timerTask=new MicroMoreTimerTask();
            mTimer.schedule(timerTask,0,100);
        }else if(Tag_State==Tag_Weibo)
         {
             Timer mTimer = new Timer();
             WeiboMoreTimerTask timerTask=new WeiboMoreTimerTask();
             mTimer.schedule(timerTask,0,100);
         }

    }

    /*Microprocessor*/
    private MicroprocessorAdapter microprocessorAdapter;
    /**
     * Marks page 0 active and POSTs page microCurPage; FirstMicroCallBackListener receives the
     * body.
     */
    private void initMicroprocessorData() {
        Tag_State=Tag_Micro;
        DoHttpRequest loginRequest=new DoHttpRequest(DoHttpRequest.POST,"http://api.example/ajax/DealRequest.do",makeMicroPostData(),new FirstMicroCallBackListener());
        ThreadPoolUtils.execute(loginRequest);

    }
    /**
     * Builds microWeiboList from an XML page and rebinds the live list. Local input skips the
     * header and counts as code 100; network input needs header code 100 and, on success, resets
     * microCurPage to 1 and sets firstMicroIsComplete.
     */
    public void createMicro(String result,boolean islocal)
    {
        firstMicroList = new ArrayList<HostWeiboAccountBean>();
        XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
        if(islocal){
            firstMicroList = (List<HostWeiboAccountBean>) ParseXMLTools
                    .TNTOBJResolveXML(HostWeiboAccountBean.class,result);
        }else{
            firstMicroList = (List<HostWeiboAccountBean>) ParseXMLTools
                    .TNTResolveXML(xmlHeaderBean,HostWeiboAccountBean.class,result);
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(MicroprocessorActivity.this,
                        "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

        // A null or empty parse skips to the last else below; a non-numeric code throws in
        // parseInt and the empty catch drops the page without any change.
        if(firstMicroList != null && firstMicroList.size() > 0){
            String resultCode = "";
            if(islocal){
                resultCode = "100";
            }else{
                resultCode = xmlHeaderBean.getCode();
            }
            try{
                if (resultCode != null
                        && Integer.parseInt(resultCode) == 100) {
                    if(!islocal){
                        microCurPage=1;
                        firstMicroIsComplete=true;
                    }
                    microWeiboList = new LinkedList<HostWeiboAccountBean>();
                    if (firstMicroList != null)
                    {
                        // Only items whose end equals "false" become rows. On a network load a
                        // "false" last item moves microCurPage from 1 to 2, so [a,b,c] gives 3
                        // rows and page 2 next. [a,b,end] gives 2 rows, keeps page 1 and turns
                        // auto-fetch off.
                        for (int i = 0; i < firstMicroList.size(); i++) {
                            if(firstMicroList.get(i).getEnd().equals("false")){
                                microWeiboList.add(firstMicroList.get(i));
                            }
                            if(firstMicroList.get(i).getEnd().equals("false") && i==(firstMicroList.size()-1) && !islocal){
                                microCurPage++;
                            }
                            if( i==(firstMicroList.size()-1) && firstMicroList.get(i).getEnd().equals("true")){
                                mPullDownView.enableAutoFetchMore(false, microWeiboList.size());
                            }
                        }
                        // A new adapter replaces the old one on each call and reads the
                        // microWeiboList just built.
                        microprocessorAdapter=new MicroprocessorAdapter(this);
                        mListView.setAdapter(microprocessorAdapter);
                        // A page ending with the end marker is the last one: no more fetching.
                        if(firstMicroList.get(firstMicroList.size()-1).getEnd().equals("false")){
                            mPullDownView.enableAutoFetchMore(true, 1);
                            mPullDownView.setShowFooter();
                        }else{
                            mPullDownView.setHideFooter();
                        }
                        // The pull header is shown so the live list can be refreshed once a page
                        // is in place.
                        mPullDownView.setShowHeader();
                        microprocessorAdapter.notifyDataSetChanged();
                    }
                }
            }catch(Exception e){
            }
        }else{
            // With no cached rows on screen, the activity finishes and opens ErrorActivity; when
            // cached rows are shown, a network toast is enough.
            if(!dyisshowlocal){
                finish();
                Intent intent=new Intent(MicroprocessorActivity.this,ErrorActivity.class);
                startActivity(intent);
            }else {
                Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /*加载更多*/
    class GetMoreMicroListCallBackListener implements DoHttpRequest.CallbackListener{

        /**
         * Parses a further live page. Only a non-empty list with header code 100 is posted as
         * WHAT_DID_MORE to microHandler, which appends it and moves microCurPage. Any other
         * outcome posts nothing, so the counter, rows and footer stay as they were.
         */
        @Override
        public void callBack(String result) {
            moreMicroList= new ArrayList<HostWeiboAccountBean>();
            XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
            moreMicroList = (List<HostWeiboAccountBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, HostWeiboAccountBean.class, result);
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(MicroprocessorActivity.this,
                        "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            if(moreMicroList != null && moreMicroList.size() > 0){
                String resultCode = xmlHeaderBean.getCode();
                try{
                    if (resultCode != null
                            && Integer.parseInt(resultCode) == 100) {
                        Message msg=microHandler.obtainMessage(WHAT_DID_MORE);
                        msg.obj=moreMicroList;
                        msg.sendToTarget();
                    }
                }catch(Exception e){
                }
            }
        }
    }
    /**
     * Parses a further official page under the same rule as the live one: a non-empty list with
     * code 100 is posted, and any other outcome posts nothing.
     */
    class GetMoreWeiboCallBackListener implements DoHttpRequest.CallbackListener{
        @Override
        public void callBack(String result) {
            offwbmoreList = new ArrayList<OfficialWeiboBean>();
            XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
            offwbmoreList = (List<OfficialWeiboBean>)ParseXMLTools.TNTResolveXML(xmlHeaderBean, OfficialWeiboBean.class, result);
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(MicroprocessorActivity.this,
                        "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            if(offwbmoreList != null && offwbmoreList.size() > 0){
                String resultCode = xmlHeaderBean.getCode();
                try{
                    if (resultCode != null
                            && Integer.parseInt(resultCode) == 100) {
                        // Hands the parsed page to weiboHandler under what 2, which appends it.
                        Message msg=weiboHandler.obtainMessage(WHAT_DID_MORE);
                        msg.obj=offwbmoreList;
                        msg.sendToTarget();
                    }
                }catch(Exception e){
                }
            }
        }
    }
    /**
     * Answer to onRefresh's sinceID request. A parsed list with code 100 goes to microHandler as
     * new rows, and most other paths send WHAT_DID_REFRESH with null. A non-null code other than
     * 100, in a body without "empty", sends no message.
     */
    class GetPreMicroListCallBackListener implements DoHttpRequest.CallbackListener{
        @Override
        public void callBack(String result) {
            moreMicroList= new ArrayList<HostWeiboAccountBean>();
            XMLHeaderBean xmlHeaderBean = new XMLHeaderBean();
            moreMicroList = (List<HostWeiboAccountBean>) ParseXMLTools.TNTResolveXML(xmlHeaderBean, HostWeiboAccountBean.class, result);
            if (ParseXMLTools.resultSet.equals("no_code")) {
                Toast.makeText(MicroprocessorActivity.this,
                        "服务器连接超时，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            if(moreMicroList != null && moreMicroList.size() > 0){
                String resultCode = xmlHeaderBean.getCode();
                try{
                    // A null code or a body containing "empty" is reported as no new data, and so
                    // is any parse failure below. A null or empty parsed list is too (the last else).
                    if (resultCode != null && !result.contains("empty")){
                        if(Integer.parseInt(resultCode) == 100){
                            Message msg=microHandler.obtainMessage(WHAT_DID_REFRESH);
                            msg.obj=moreMicroList;
                            msg.sendToTarget();
                        }
                    }else{
                        Message msg=microHandler.obtainMessage(WHAT_DID_REFRESH);
                        msg.obj=null;
                        msg.sendToTarget();
                    }
                }catch(Exception e){
                    Message msg=microHandler.obtainMessage(WHAT_DID_REFRESH);
                    msg.obj=null;
                    msg.sendToTarget();
                }
            }else{
                Message msg=microHandler.obtainMessage(WHAT_DID_REFRESH);
                msg.obj=null;
                msg.sendToTarget();
            }
        }
    }
    /**
     * First-page answer for page 0. When the screen already shows a fresh cache, result is dropped
     * and microCurPage only moves past the cached page. Otherwise the loading header is scheduled
     * to slide away, the response is rendered, and it is cached with a new stamp if it left
     * microCurPage at 2.
     */
    class FirstMicroCallBackListener implements DoHttpRequest.CallbackListener{
        @Override
        public void callBack(String result) {
            String res= SharedPreferencesUtil.get(
                    MicroprocessorActivity.this, "sdgjpdmicroprocessor", "time");
            Date now =new Date();
            Long Difference=now.getTime()-Long.parseLong(res);
            Dom4jResolveXML d4jXML= new Dom4jResolveXML();
            // Example: on first open the counter is 1 and the cache was saved 60000 ms ago, so the
            // counter becomes 2 and the next load-more requests page 2. A stamp of "0" always
            // takes the network path.
            if(!res.equals("0")&& Difference<(5*60*1000) && microCurPage<=2 && d4jXML.readFileByChars(fileURL_Dynamic).length()>0){
                microCurPage++;
                firstMicroIsComplete=true;
            }else{
                Timer mTimer = new Timer(true);
                TimerTask mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        loadingNetDataHeader.sendEmptyMessage(1);
                    }
                };
                mTimer.schedule(mTimerTask, 500);
                createMicro(result, false);
                // microCurPage is 2 here only when createMicro accepted a page whose last item is
                // not an end marker, so a response that is a single final page is not cached.
                if(microCurPage==2){
                    d4jXML.createXML(fileURL_Dynamic, result);//写入缓存
                    Date date = new Date();
                    SharedPreferencesUtil.save(MicroprocessorActivity.this, "sdgjpdmicroprocessor", "time", String.valueOf(date.getTime()));
                }
            }

        }
    }


    /**
     * Polled every 100 ms by onMore's Timer. Once the first page is done, it sends one request for
     * microCurPage and cancels itself, so each load-more gesture issues at most one request.
     */
    class MicroMoreTimerTask extends TimerTask {
        @Override
        public void run() {
            if(firstMicroIsComplete==true){
                DoHttpRequest microMoreRequest=new DoHttpRequest(DoHttpRequest.POST,"http://api.example/ajax/DealRequest.do",makeMicroPostData(),new GetMoreMicroListCallBackListener());
                ThreadPoolUtils.execute(microMoreRequest);
                cancel();
            }
        }
    }
    /**
     * Applies parsed live results, posted by the request callbacks, to microWeiboList and to the
     * pull list's header and footer state.
     */
    private Handler microHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
    //刷新
                case WHAT_DID_REFRESH:
                    // The refresh header is closed one second later, without holding the UI thread.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullDownView.RefreshComplete();
                        }
                    }, 1000);
                    if(msg.obj != null){
                        List<HostWeiboAccountBean> tempPreMicroList;
                        if((tempPreMicroList=(List<HostWeiboAccountBean>)msg.obj).size()>0)
                        {
                            // Each item is put at the head one at a time, last first, so the
                            // fetched order [a,b,c] stays a,b,c in front of the earlier list.
                            for (int i = tempPreMicroList.size()-1; i >= 0; i--) {
                                microWeiboList.addFirst(tempPreMicroList.get(i));
                            }
                            microprocessorAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(MicroprocessorActivity.this, R.string.no_newdate,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(MicroprocessorActivity.this, R.string.no_newdate,Toast.LENGTH_SHORT).show();
                    }
                    break;
    //加载更多
                case WHAT_DID_MORE:
                    // Appends a further live page. The footer stays only while the page's last
                    // item is a normal item; an end marker stops auto-fetching and hides it.
                    if(msg.obj != null){
                        List<HostWeiboAccountBean> tempMicroList;
                        if ((tempMicroList = (List<HostWeiboAccountBean>) msg.obj) != null)
                        {
                            // Example: a page [d,e,f] appends 3 rows and moves microCurPage from 2
                            // to 3; a page [d,end] appends 1 row and stops auto-fetching.
                            for (int i = 0; i < tempMicroList.size(); i++) {
                                if(tempMicroList.get(i).getEnd().equals("false")){
                                    microWeiboList.add(tempMicroList.get(i));
                                }
                                if(tempMicroList.get(i).getEnd().equals("false") && i==(tempMicroList.size()-1)){
                                    microCurPage++;
                                    mPullDownView.notifyDidMore();
                                    mPullDownView.setShowFooter();
                                }
                                if(i==(tempMicroList.size()-1) && tempMicroList.get(i).getEnd().equals("true")){
                                    mPullDownView.enableAutoFetchMore(false, microWeiboList.size());
                                    mPullDownView.setHideFooter();
                                }
                            }
                            microprocessorAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Handler weiboHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case WHAT_DID_LOAD_DATA://第一次加载
                    List<OfficialWeiboBean> tempWeiboFirstList;
                    if(msg.obj != null){
                        if ((tempWeiboFirstList = (List<OfficialWeiboBean>)msg.obj )!= null)
                        {
                            for (int i = 0; i < tempWeiboFirstList.size(); i++) {
                                if(!tempWeiboFirstList.get(i).getEnd().equals("true")){
                                    weiboList.add(tempWeiboFirstList.get(i));
                                }
                                if(!tempWeiboFirstList.get(i).getEnd().equals("true") && i==(tempWeiboFirstList.size()-1)){
                                    weiboCurPage++;
                                }
                            }
                            weiboAdapter=new WeiboAdapter(MicroprocessorActivity.this);
                            wListView.setAdapter(weiboAdapter);
                            if(tempWeiboFirstList != null && tempWeiboFirstList.size()!=0 && tempWeiboFirstList.get(tempWeiboFirstList.size()-1).getEnd().equals("true")){
                                wPullDownView.enableAutoFetchMore(false, weiboList.size());
                                wPullDownView.setHideFooter();
                            }else{
                                wPullDownView.enableAutoFetchMore(true, weiboList.size());
                                wPullDownView.setShowFooter();
                            }
                            weiboAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case WHAT_DID_REFRESH:
                    Toast.makeText(MicroprocessorActivity.this, R.string.no_newdate,Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_DID_MORE://加载更多
                    List<OfficialWeiboBean> tempWeiboList;
                    if(msg.obj != null){
                        if ((tempWeiboList = (List<OfficialWeiboBean>)msg.obj) != null)
                        {
                            // Keeps only items whose end equals "false". [g,h] appends 2 rows and
                            // raises weiboCurPage by one, and a last item of "true" stops
                            // auto-fetch and hides the footer.
                            for (int i = 0; i < tempWeiboList.size(); i++) {
                                if(tempWeiboList.get(i).getEnd().equals("false")){
                                    weiboList.add(tempWeiboList.get(i));
                                }
                                if(tempWeiboList.get(i).getEnd().equals("false") && i==(tempWeiboList.size()-1)){
                                    weiboCurPage++;
                                    wPullDownView.notifyDidMore();
                                    wPullDownView.setShowFooter();
                                }
                                if(i==(tempWeiboList.size()-1) && tempWeiboList.get(i).getEnd().equals("true")){
                                    wPullDownView.enableAutoFetchMore(false, weiboList.size());
                                    wPullDownView.setHideFooter();
                                }
                            }
                            weiboAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Official counterpart of MicroMoreTimerTask, gated on firstWeiboIsComplete and sending
     * weiboCurPage.
     */
    class WeiboMoreTimerTask extends TimerTask {
        @Override
        public void run() {
            if(firstWeiboIsComplete==true){
                DoHttpRequest weiboMoreRequest=new DoHttpRequest(DoHttpRequest.POST, "http://api.example/ajax/DealRequest.do", makeWeiboPostData(), new GetMoreWeiboCallBackListener());
                ThreadPoolUtils.execute(weiboMoreRequest);
                cancel();
            }
        }
    }
    
    /*********Adapters**********/
    class MicroprocessorViewHolder{
        /**
         * Row view references, stored in the row's tag so a recycled row skips findViewById.
         */
        TextView presenterName;//微直播名称
        TextView content;               //内容
        ImageView headerView;           //头像
        TextView creatTime;
        ImageView weiboPic;
        TextView comefrom;
    }
    class WeiboViewHolder{
        ImageView weiboHeader;                          //微博头像
        TextView weiboName;
        TextView weiboFollowers;                        //粉丝
        TextView lastWeibo;
    }

    /**
     * Adapter over microWeiboList. It reads the field on each call, so rows the handlers add
     * appear after notifyDataSetChanged.
     */
    class MicroprocessorAdapter extends BaseAdapter{


        public int getCount() {
            return microWeiboList.size();
        }


        public Object getItem(int position) {
            return microWeiboList.get(position);
        }


        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final MicroprocessorViewHolder holder;
            HostWeiboAccountBean obj = microWeiboList.get(position);
            // A row is inflated only when no recycled view is offered; the default avatar is set
            // once, and the image loader then replaces it.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.micro_processor_item, null);
                holder = new MicroprocessorViewHolder();
                holder.headerView = (ImageView)convertView.findViewById(R.id.micro_weibo_person_head_img);
                holder.presenterName=(TextView)convertView.findViewById(R.id.micro_weibo_person_name);
                holder.creatTime=(TextView)convertView.findViewById(R.id.micro_weibo_create_time);
                holder.content=(TextView)convertView.findViewById(R.id.micro_weibo_content);
                holder.weiboPic=(ImageView)convertView.findViewById(R.id.micro_weibo_pic);
                holder.comefrom=(TextView)convertView.findViewById(R.id.micro_weibo_comefrom);
                holder.headerView.setImageResource(R.drawable.avatar_weiboliebiao72);
                convertView.setTag(holder);
            }else{
                holder  =(MicroprocessorViewHolder)convertView.getTag();
            }
            holder.headerView.setTag(obj.getProfileImageURL());
            ApplicationHelper.imageLoader.displayImage(obj.getProfileImageURL(), holder.headerView, Constants.DiOptionsTypeOne, Constants.animateFirstListener);
            holder.presenterName.setText(obj.getBelongName());
            holder.creatTime.setText(obj.getCreatedTime());
            holder.content.setText(obj.getWeiboText());
            holder.comefrom.setText(getText(R.string.come_from)+obj.getSource());
            // A thumbnail string of literally "null" means no picture. The view is then hidden, so
            // a recycled row does not keep an earlier picture.
            if(!obj.getThumbnailPic().equals("null")){
                holder.weiboPic.setVisibility(View.VISIBLE);
                ApplicationHelper.imageLoader.displayImage(obj.getThumbnailPic(), holder.weiboPic, null, Constants.animateFirstListener);
            }else{
                holder.weiboPic.setVisibility(View.GONE);
            }
            return convertView;
        }

        private LayoutInflater mInflater;
        private MicroprocessorAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
    }
    /**
     * Adapter over weiboList for the official page; createWeibo creates a new one on each
     * successful load.
     */
    class WeiboAdapter extends BaseAdapter{

        public int getCount() {
            return weiboList.size();
        }

        public Object getItem(int position) {
            return weiboList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final WeiboViewHolder holder;
            OfficialWeiboBean obj = weiboList.get(position);
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.officialweibo_list_item, null);
                holder = new WeiboViewHolder();
                holder.weiboHeader = (ImageView)convertView.findViewById(R.id.official_header_img);
                holder.weiboName = (TextView)convertView.findViewById(R.id.official_name_text);
                holder.weiboFollowers = (TextView)convertView.findViewById(R.id.official_followers_text);
                holder.lastWeibo=(TextView)convertView.findViewById(R.id.official_lastweibo);
                holder.weiboHeader.setImageResource(R.drawable.avatar_weiboliebiao72);
                convertView.setTag(holder);
            }else{
                holder  =(WeiboViewHolder)convertView.getTag();
            }
            ApplicationHelper.imageLoader.displayImage(obj.getProfileImageURL(), holder.weiboHeader, Constants.DiOptionsTypeOne, Constants.animateFirstListener);
            // A null or empty follower count shows as 0.
            int fen=0;
            if(obj.getFollowersCount()!=null&&!obj.getFollowersCount().equals("")){
                fen=Integer.parseInt(obj.getFollowersCount());
            }
            String fensiCount;
            // Counts above 10000 are shown in tenths of the wan unit, truncated: 123456/1000 = 123
            // gives "12.3", 12999 gives "1.2", and exactly 10000 stays "10000".
            if(fen>10000){
                fen=fen/1000;
                int t=fen%10;
                int s=fen/10;
                fensiCount=s+"."+t+getText(R.string.wan);
            }else {
                fensiCount=fen+"";
            }
            holder.weiboName.setText(obj.getBelongName());
            holder.weiboFollowers.setText(getText(R.string.fans) + fensiCount);
            holder.lastWeibo.setText(getText(R.string.dynamic_now) + obj.getLastWeibo());
            return convertView;
        }

        private LayoutInflater mInflater;
        private WeiboAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
    }

    /*******List item click listener**********/
    class MicroProcessorListItemClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List position 0 is not an item here: position 1 reads item 0.
            int temp_position = position-1;
            HostWeiboAccountBean weiboContent = microWeiboList.get(temp_position);
            Intent intent = new Intent(MicroprocessorActivity.this, HostWeiboDetailActivity.class);
            intent.putExtra("weiboID",weiboContent.getWeiboID());
            startActivity(intent);
        }
    }
    class WeiboListItemClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same one-row shift; the account name and official ID go to WeiboDetailActivity.
            int temp_position = position-1;
            OfficialWeiboBean weiboContent = weiboList.get(temp_position);
            Intent intent =new Intent(MicroprocessorActivity.this,WeiboDetailActivity.class);
            intent.putExtra("WeiboName",weiboContent.getBelongName());
            intent.putExtra("WeiboID", weiboContent.getOffcialID());
            startActivity(intent);
        }
    }
    /********请求参数*******/
    private List<BasicNameValuePair> makeMicroPostData(){
       List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls","ChannelWeibo"));
        postData.add(new BasicNameValuePair("method","list"));
        postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
        // The counter is read when the request is built, so it holds whatever value the last
        // accepted page left.
        postData.add(new BasicNameValuePair("page",String.valueOf(microCurPage)));
        return postData;
    }
    private List<BasicNameValuePair> makePreMicroPostData(){
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls","ChannelWeibo"));
        postData.add(new BasicNameValuePair("method","list"));
        postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
        // sinceID is the data ID of the head row, the newest item; onRefresh calls this only when
        // microWeiboList has a row.
        postData.add(new BasicNameValuePair("sinceID",microWeiboList.get(0).getWeiboDataID()));
        return postData;
    }
    private List<BasicNameValuePair> makeWeiboPostData(){
        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("cls","OfficialWeibo"));
        postData.add(new BasicNameValuePair("method","list"));
        postData.add(new BasicNameValuePair("channelName", "sdgjpd"));
        postData.add(new BasicNameValuePair("page",String.valueOf(weiboCurPage)));
        postData.add(new BasicNameValuePair("product","5"));
        return postData;
    }
    /************点击事件***********/
    @Override
    public void onClick(View view) {
        // Header taps switch pages, and setCurrentItem on a different page also fires
        // onPageSelected, which on the first visit to page 1 loads it.
        switch(view.getId())
        {
            case R.id.micro_processor_title_back:
                finish();
                break;
            case R.id.micro_page_content_header_text_one:
                mPager.setCurrentItem(0);
                Tag_State=Tag_Micro;
                break;
            case R.id.micro_page_content_header_text_two:
                mPager.setCurrentItem(1);
                Tag_State=Tag_Weibo;
                break;
            default:
                break;
        }
    }
    /*********Page Change Listenner**********/
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        int one = offset + bmpW/2;//页卡1 -> 页卡2 偏移量

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Recolors the page labels, swaps the underline and sets Tag_State for the selected page.
         */
        public void onPageSelected(int arg0) {
            switch(arg0){
                case 0:
                    if (currIndex == 1){
                        TranslateAnimation animation = new TranslateAnimation(one,0, 0, 0);

                    }
                    microButton.setTextColor(getResources().getColor(R.color.darkpurple));
                    weiboButton.setTextColor(getResources().getColor(R.color.lightpurple));
                    Tag_State=Tag_Micro;
                    microImgLine.setVisibility(View.VISIBLE);
                    weiboImgLine.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    if (currIndex == 0){
                        TranslateAnimation animation = new TranslateAnimation(offset, one,0,0
                        );

                    }
                    microButton.setTextColor(getResources().getColor(R.color.lightpurple));
                    weiboButton.setTextColor(getResources().getColor(R.color.darkpurple));
                    Tag_State=Tag_Weibo;
                    weiboImgLine.setVisibility(View.VISIBLE);
                    microImgLine.setVisibility(View.INVISIBLE);
                    // Only the first selection of page 1 loads it: cached rows are shown if the
                    // cache file has content, else the loading header is made visible, and then
                    // the first request goes out.
                    if(FirstLoad){
                        FirstLoad=false;
                        Dom4jResolveXML d4jXML=new Dom4jResolveXML();
                        if(d4jXML.readFileByChars(fileURL_Microblog).length()>0){
                            createWeibo(d4jXML.readFileByChars(fileURL_Microblog), true);
                            microisshowlocal = true;
                        }else{
                            wPullDownLoadView.setVisibility(View.VISIBLE);
                        }
                        initWeiboData();
                    }
                    break;
                default:
                    break;
            }
            // currIndex keeps the new page so the next call can tell which page it came from.
            currIndex = arg0;

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Slides a page's loading header away after its first network page: what 1 is for live and
     * what 2 for official, each sent by a 500 ms timer from a first-page callback.
     */
    Handler loadingNetDataHeader = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    // A header already GONE, because the cache was fresh, is left alone, so the
                    // animation runs only while the header is showing.
                    if(mPullDownLoadView.getVisibility() != View.GONE){
                        MobileAnimation.mobileAnimation(0F, 0F, 0F, -100F, 1, 300, mPullDownLoadView, mPullDownView);
                    }
                    break;
                case 2:
                    if(wPullDownLoadView.getVisibility() != View.GONE){
                        MobileAnimation.mobileAnimation(0F, 0F, 0F, -100F, 1, 300, wPullDownLoadView, wPullDownView);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
