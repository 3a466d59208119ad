/*
 * Reads app credentials for the Wechat, QQ and Twitter share platforms from the ShareSDK.xml asset
 * into a map keyed by platform tag name. The map is built on the first call and cached in a static
 * field. Later calls return it unchanged even if the asset was missing or parsing failed, in which
 * case it stays empty or partial.
 */
package com.weltaria.common.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class DBTLoginXmlUtil {

    /**
     * Null until the first getShareSDKInfo call, then holds the parsed entries for the life of the
     * process.
     */
    private static Map<String,DBTLoginShareConfig> info ;

    public static Map<String,DBTLoginShareConfig> getShareSDKInfo(Context context){
    	if(info == null){
    		info = new HashMap<String,DBTLoginShareConfig>();
	        InputStream in = null;
	        try {

	            in = context.getResources().getAssets().open("ShareSDK.xml");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

	        // Only start tags whose name exactly equals one of these strings produce an entry.
	        List<String> list = new ArrayList<String>();
	        list.add("Wechat");
	        list.add("QQ");
	        list.add("Twitter");
	        parse(in,list);
    	}

        return info;
    }

    private static void parse(InputStream in, List<String> list) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            String key="";
            DBTLoginShareConfig config = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (list.contains(parser.getName())) {
                            key = parser.getName();
                            config = new DBTLoginShareConfig();
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String name = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                // AppId or ConsumerKey fill appId, and AppKey, ConsumerSecret or
                                // AppSecret fill appKey; for example a Twitter tag with
                                // ConsumerKey="k" and ConsumerSecret="s" gives appId "k" and
                                // appKey "s". Other attributes are ignored.
                                if("AppId".equals(name) || "ConsumerKey".equals(name)){
                                    config.setAppId(value);
                                }else if("AppKey".equals(name) || "ConsumerSecret".equals(name) || "AppSecret".equals(name)){
                                    config.setAppKey(value);
                                }
                            }
                        }else {
                            // Any other start tag clears the key, so an entry is stored only when
                            // the platform's end tag follows with no other start tag in between,
                            // as with a self-closing element.
                            key="";
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // The entry is stored at the platform's end tag; a later tag with the same
                        // name replaces the earlier entry in the map.
                        if (config != null && !TextUtils.isEmpty(key) && key.contains(parser.getName())) {
                            info.put(key,config);
                        }
                        break;
                } 
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
