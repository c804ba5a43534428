/*
 * Turns server XML replies into objects and maps with an XmlPullParser. TNTResolveXML copies tags
 * onto a header object by reflection until the first obj tag and records its code in the static
 * resultSet. Only when that code is "100" does it copy the later tags onto instances of the item
 * class, adding one instance to the list at each closing obj tag. TNTOBJResolveXML does the item
 * part alone. The header's platformRecordId and virtualId are also passed to ApplicationHelper's
 * setters, and SynDoHttpRequest.doPost adds that helper's values to later posts. The other methods
 * pull named tag texts into maps or build AnnouncementBean lists.
 */
package com.ixtalor.sdgjpd.utils;

import android.util.Xml;

import com.ixtalor.sdgjpd.pojo.AnnouncementBean;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseXMLTools {

    /**
     * Code read from the header during the last TNTResolveXML parse. It becomes "no_code" when a
     * tag after the first obj is reached while the header still has no code. The inputs "fail" and
     * "timeout" leave it unchanged, since it is never reset at the start of a call.
     */
    public static String resultSet="no_code";
    /**
     * Set to 1 only when TNTResolveXML receives the literal "timeout". Each call resets it to 0
     * first, even when the call then delegates to TNTOBJResolveXML.
     */
    public static int TIMEOUT = 0;
    /**
     * Returns null for the inputs "fail" and "timeout", and xmlString must not be null. cla needs
     * a public no-argument constructor. Example: <r><code>100</code><obj><name>a</name></obj></r>
     * first sets code "100" on obj. It then calls setName("a") on one item and returns a
     * one-element list.
     */
    public static List<?> TNTResolveXML(Object obj, Class<?> cla, String xmlString) {
        String isGetMessage = null;
       TIMEOUT = 0;
        List<Object> resultList = new ArrayList<Object>();

        if(xmlString.equals("fail")){
            resultList = null;
        }
        else if(xmlString.equals("timeout")){
            TIMEOUT = 1;
            resultList = null;
        }else if(obj == null){
            // With no header object there is no code to check: every tag maps onto the items.
            return TNTOBJResolveXML(cla, xmlString);
        }else{
            try {

                // This first instance exists before any obj tag is seen. The tags up to the first
                // closing obj fill it, and a fresh instance replaces it after each closing obj.
                Object item = cla.newInstance();

                XmlPullParser parser = Xml.newPullParser();

                parser.setInput(new StringReader(xmlString));

                Method methde;

                int type = parser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            // Once the first obj tag is seen, isGetMessage stays "y" for the rest
                            // of the document, so every later tag maps onto item.
                            if(parser.getName().equals("obj"))
                            {
                                isGetMessage = "y";
                            }else{
                                if(obj == null){
                                    isGetMessage = "y";
                                }
                            }
                            //信息解析
                            if (isGetMessage == null) {
                                // Header tags are mapped only before the first obj tag. A code
                                // element placed after the items therefore never reaches obj, and
                                // the items stay unfilled.
                                if(obj != null)
                                {
                                    // Only fields declared on obj's own class count; inherited
                                    // ones are ignored. A tag whose name equals such a field goes
                                    // to the public method named set plus the capitalised field
                                    // name. That setter must take one String, or invoke throws and
                                    // the parse stops.
                                    Field[] fields = obj.getClass().getDeclaredFields();
                                    Method[] methods = obj.getClass().getDeclaredMethods();
                                    for (Field f : fields) {
                                        String name = parser.getName();
                                            if (f.getName().equals(name)) {
                                                for (Method method : methods) {  //处理obj对象
                                                    String meth = method.getName();
                                                    if (meth == null || !"set".equals(meth.substring(0, 3))
                                                            || !Modifier.isPublic(method.getModifiers())
                                                            || !("set" + Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1)).equals(meth)) {
                                                        continue;
                                                    }
                                                    // nextText leaves the parser on this element's end
                                                    // tag, so that end tag never reaches the END_TAG
                                                    // case.
                                                    String value = parser.nextText();
                                                    method.invoke(obj, value);
                                                    // These two header values also go to
                                                    // ApplicationHelper, whose getters doPost uses to
                                                    // add them to later posts.
                                                    if(f.getName().equals("platformRecordId")){
                                                        ApplicationHelper.getApplicationHelper().setPlatformRecordId(value);
                                                    }else if(f.getName().equals("virtualId")){
                                                        ApplicationHelper.getApplicationHelper().setVirtualID(value);
                                                    }
                                                }
                                            }
                                    }
                                }

                            }

                            //提取code字段
                            methde = obj.getClass().getMethod("getCode");
                            // The code is read again on every start tag, so resultSet follows the
                            // header once the code tag has been set. obj's class must have a
                            // public getCode; without one the first start tag throws, and the
                            // empty list is returned.
                            if (methde.invoke(obj) != null)
                                resultSet = methde.invoke(obj).toString();

                            if (isGetMessage != null) {
                                if (isGetMessage.equals("y")) {
                                    methde = obj.getClass().getMethod("getCode");
                                    methde.invoke(obj);
                                    if (methde.invoke(obj) != null) {
                                        // equals compares the returned object with the String
                                        // "100", so getCode must return that String for items to
                                        // be filled. With any other code the items stay empty, but
                                        // END_TAG still adds them to the list.
                                        if (methde.invoke(obj).equals("100")) {
                                            resultSet = methde.invoke(obj).toString();
                                            Field[] cla_fields = item.getClass().getDeclaredFields();

                                            Method[] cla_methods = item.getClass().getDeclaredMethods();

                                            for (Field cla_f : cla_fields) {//遍历对象中的属性
                                                String name = parser.getName();
                                                if (cla_f.getName().equals(name)) {
                                                    // A field whose type's simple name is List is filled
                                                    // through its public getter, which must return a
                                                    // non-null list. Each matching element appends its
                                                    // text, so two <tags> elements give a list of two
                                                    // strings.
                                                    if (cla_f.getType().getSimpleName().equals("List")) {
                                                        for (Method cla_method : cla_methods) {
                                                            String meth = cla_method.getName();
                                                            if (meth == null || !"get".equals(meth.substring(0, 3))
                                                                    || !Modifier.isPublic(cla_method.getModifiers())
                                                                    || !("get" + Character.toUpperCase(cla_f.getName().charAt(0)) + cla_f.getName().substring(1)).equals(meth)) {
                                                                continue;
                                                            }
                                                            List arrayObject = (List) cla_method.invoke(item);
                                                            arrayObject.add(parser.nextText());
                                                        }
                                                    } else {
                                                        for (Method cla_method : cla_methods) {
                                                            String meth = cla_method.getName();
                                                            if (meth == null || !"set".equals(meth.substring(0, 3))
                                                                    || !Modifier.isPublic(cla_method.getModifiers())
                                                                    || !("set" + Character.toUpperCase(cla_f.getName().charAt(0)) + cla_f.getName().substring(1)).equals(meth)) {
                                                                continue;
                                                            }
                                                            // A field named end receives the string "true"
                                                            // whenever its tag appears, whatever the element
                                                            // holds, and its text is not read.
                                                            if (cla_f.getName().equals("end")) {
                                                                cla_method.invoke(item, "true");
                                                            } else {
                                                                cla_method.invoke(item, parser.nextText());
                                                            }
                                                        }
                                                    }

                                                } else if (name != null) {
                                                    // A tag named empty sets item to null. If the
                                                    // enclosing obj closes next, a null entry is added
                                                    // to the list. If another start tag comes first, it
                                                    // throws on the null item and the parse ends with
                                                    // the items collected so far.
                                                    if (name.equals("empty"))
                                                        item = null;
                                                }

                                            }
                                        }
                                    } else {
                                        // Reached for every tag after the first obj while the
                                        // header still has no code.
                                        resultSet = "no_code";
                                    }
                                }
                            }

                            break;

                        case XmlPullParser.END_TAG:
                            // Each closing obj adds the current item, which may be empty or null,
                            // and starts a new one. Tags after the last closing obj fill an
                            // instance that is never added.
                            if(parser.getName().equals("obj"))
                                if(parser.getName() != null)
                                {
                                    resultList.add(item);
                                    item = cla.newInstance();
                                }
                            break;
                    }

                    type = parser.next();

                }
            } catch (Exception e) {
                // Errors are only printed; the partly built list is returned, not null.
                e.printStackTrace();
            }
        }
        return resultList;
    }

    //直接将返回的xml对象转成集合
    public static List<?> TNTOBJResolveXML(Class<?> cla, String xmlString) {
        String isGetMessage = "y";
        List<Object> resultList = new ArrayList<Object>();

        if(xmlString.equals("fail")){
            resultList = null;
        }else{
            try {

                Object item = cla.newInstance();

                XmlPullParser parser = Xml.newPullParser();

                parser.setInput(new StringReader(xmlString));

                int type = parser.getEventType();

                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            //信息解析
                            if (isGetMessage != null) {
                                Field[] cla_fields = item.getClass().getDeclaredFields();

                                Method[] cla_methods = item.getClass().getDeclaredMethods();

                                for (Field cla_f : cla_fields) {//遍历对象中的属性
                                    String name = parser.getName();
                                    if (cla_f.getName().equals(name)) {
                                        if (cla_f.getType().getSimpleName().equals("List")) {
                                            for (Method cla_method : cla_methods) {
                                                String meth = cla_method.getName();
                                                if (meth == null || !"get".equals(meth.substring(0, 3))
                                                        || !Modifier.isPublic(cla_method.getModifiers())
                                                        || !("get" + Character.toUpperCase(cla_f.getName().charAt(0)) + cla_f.getName().substring(1)).equals(meth)) {
                                                    continue;
                                                }
                                                List arrayObject = (List) cla_method.invoke(item);
                                                arrayObject.add(parser.nextText());
                                            }
                                        } else {
                                            for (Method cla_method : cla_methods) {
                                                String meth = cla_method.getName();
                                                if (meth == null || !"set".equals(meth.substring(0, 3))
                                                        || !Modifier.isPublic(cla_method.getModifiers())
                                                        || !("set" + Character.toUpperCase(cla_f.getName().charAt(0)) + cla_f.getName().substring(1)).equals(meth)) {
                                                    continue;
                                                }
                                                if (cla_f.getName().equals("end")) {
                                                    cla_method.invoke(item, "true");
                                                } else {
                                                    cla_method.invoke(item, parser.nextText());
                                                }
                                            }
                                        }

                                    } else if (name != null) {
                                        if (name.equals("empty"))
                                            item = null;
                                    }

                                }
                            }


                            break;
                        case XmlPullParser.END_TAG:
                            // With no obj gate here, tags before the first obj also fill the first
                            // item. For example, <r><name>x</name><obj/></r> returns one item
                            // whose name is "x".
                            if(parser.getName().equals("obj"))
                                if(parser.getName() != null)
                                {
                                    resultList.add(item);
                                    item = cla.newInstance();
                                }
                            break;
                    }

                    type = parser.next();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultList;
    }

    /**
     * Collects the texts of the code, totalCount, virtualId, platformRecordId and message elements
     * found anywhere in the document, keyed by tag name. A repeated tag keeps its last text, an
     * absent tag has no key, and parser errors go to the caller. Example:
     * <r><code>100</code><message>ok</message></r> gives {code=100, message=ok}.
     */
    public static Map<String, String> getResultCode(String xmlString) throws Exception {
        Map<String, String> map = new HashMap<String, String>();

        XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建pull解析器

        pullParser.setInput(new StringReader(xmlString));
        int eventType = pullParser.getEventType(); // 获得事件的类型
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                // 判断当前的事件是否为标签元素事件
                case XmlPullParser.START_TAG:
                    // After nextText the parser sits on the same element's end tag, which keeps
                    // the same name, so the checks for the other names below cannot match it.
                    if ("code".equals(pullParser.getName())) {
                        map.put(pullParser.getName(), pullParser.nextText());
                    }
                    if("totalCount".equals(pullParser.getName())){
                        map.put(pullParser.getName(), pullParser.nextText());
                    }
                    if("virtualId".equals(pullParser.getName())){
                        map.put(pullParser.getName(), pullParser.nextText());
                    }
                    if("platformRecordId".equals(pullParser.getName())){
                        map.put(pullParser.getName(), pullParser.nextText());
                    }
                    if("message".equals(pullParser.getName())){
                        map.put(pullParser.getName(), pullParser.nextText());
                    }
                    break;
            }
            eventType = pullParser.next(); // 进入下一个元素并触发相应事件
        }

        return map;
    }

    //获取公告列表
    public static List<AnnouncementBean> getAnnounLists(String xmlString) throws XmlPullParserException,
            IOException {
        // Builds one AnnouncementBean per obj element from its announcementId, title, content and
        // createTime children; createTime goes into setBeginTime. A bean is kept only if it
        // received an announcementId. These children must lie inside an obj element, because
        // announBean stays null until the first obj tag.
        String tempInfor;
        int contentCount = 0;
        List<AnnouncementBean> announsList = new ArrayList<AnnouncementBean>();

        int eventType;

        AnnouncementBean announBean = null;

        XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建pull解析器

        pullParser.setInput(new StringReader(xmlString));

        eventType = pullParser.getEventType(); // 获得事件的类型

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Name of the current event, read before the switch so the END_TAG case can test it;
            // it is null for the document start and for text.
            String info = pullParser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                // 判断当前的事件是否为标签元素事件
                case XmlPullParser.START_TAG:
                    if ("obj".equals(info)) {
                        announBean = new AnnouncementBean();
                    }else if("announcementId".equals(pullParser.getName())){
                        announBean.setAnnouncementID(pullParser.nextText());
                    }else if("title".equals(pullParser.getName())){
                        announBean.setTitle(pullParser.nextText());
                    }else if("content".equals(pullParser.getName())){
                        // Content is cut from the raw string so markup inside it stays verbatim.
                        // The n-th content tag takes the n-th <content>…</content> of the whole
                        // input, so "<content>a<b>x</b></content>" gives "a<b>x</b>".
                        String strTemp = xmlString;
                        String[] splitsResult = strTemp.split("<content>");
                        // Index 0 is the text before the first <content>. So the first content tag
                        // takes index 1, the second index 2, and so on.
                        String[] splitReult2 =  splitsResult[++contentCount].split("</content>");
                        String annonContent =splitReult2[0];
                        announBean.setContent(annonContent);

                        tempInfor = "";
                        // The raw markup has already been taken, so events are skipped up to the
                        // one named content, which is the closing tag. nextText is not used here
                        // because it throws when the element holds child tags.
                        while(tempInfor == null || !tempInfor.equals("content")){
                            pullParser.next();
                            tempInfor = pullParser.getName();
                        }
                    }else if("createTime".equals(pullParser.getName())){
                        announBean.setBeginTime(pullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (info.equals("obj") && info!=null) {
                        if(announBean != null && announBean.getAnnouncementID() != null){
                            announsList.add(announBean);
                        }
                    }
                    break;
            }
            eventType = pullParser.next(); // 进入下一个元素并触发相应事件
        }

        return announsList;
    }

    //解析指定参数返回map对象
    public static Map<String, String> getAppointParam(String xmlString,String appointString) throws Exception{
        // Maps appointString to the text of the element with that name. With several such elements
        // the last one wins, and with none the map is empty. Example: for "url",
        // <r><url>a</url></r> gives {url=a}.
        Map<String, String> map = new HashMap<String, String>();

        XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建pull解析器

        pullParser.setInput(new StringReader(xmlString));
        int eventType = pullParser.getEventType(); // 获得事件的类型
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                // 判断当前的事件是否为标签元素事件
                case XmlPullParser.START_TAG:
                    if (appointString.equals(pullParser.getName())) {
                        map.put(appointString, pullParser.nextText());
                    }
                    break;
            }
            eventType = pullParser.next(); // 进入下一个元素并触发相应事件
        }

        return map;
    }

    //解析左右指定参数返回map对象
    public static Map<String, String> getPairParam(String xmlString,String pairStringLeft,String pairStringRight) throws Exception{
        // Uses each pairStringLeft element's text as a key and pairs it with the text of the next
        // pairStringRight element. A key holds "" until its right element arrives, and a right
        // element before any left one is stored under the null key. Example with left k and right
        // v: <k>a</k><v>1</v><k>b</k> gives {a=1, b=""}.
        Map<String, String> map = new HashMap<String, String>();

        XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建pull解析器

        pullParser.setInput(new StringReader(xmlString));
        int eventType = pullParser.getEventType(); // 获得事件的类型
        String tempLeftString = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                // 判断当前的事件是否为标签元素事件
                case XmlPullParser.START_TAG:
                    if (pairStringLeft.equals(pullParser.getName())) {
                        tempLeftString = pullParser.nextText();
                        map.put(tempLeftString,"");
                    }
                    if(pairStringRight.equals(pullParser.getName())){
                        map.put(tempLeftString, pullParser.nextText());
                    }

                    break;
            }
            eventType = pullParser.next(); // 进入下一个元素并触发相应事件
        }

        return map;
    }
}
