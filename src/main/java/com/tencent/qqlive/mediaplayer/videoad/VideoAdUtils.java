/*
 * Turns ad video items into the forms that playback needs. Each clip becomes either an XML clip
 * list, whose durations are multiplied by 1000, or a list of url and duration pairs, whose
 * durations are unscaled. PackOnlineUrlForDW writes an XML request that lists the uncached items
 * for dw. parseDwXml reads dw's reply into DwReturnVInfo entries keyed by ad index, and the
 * two-argument pack methods then use those entries to play local urls in place of online ones.
 * setAdConfig separately copies the per-cid ad settings into the shared AppAdConfig instance.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.text.TextUtils;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.AdSetting;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VideoAdUtils {

    private static final boolean DEBUG_VERSION = false;
    /**
     * FILE_NAME and TAG are passed to every LogUtil.printTag call in parseDwXml.
     */
    private static final String FILE_NAME = "VideoAdUtils.java";
    private static final String TAG = "MediaPlayerMgr";

    /**
     * 支持对flv和mp4格式进行拼接播放的接口
     */
    public static String PackUrlForJointPlay(AdVideoItem[] adItems) throws Exception {

        // Each item adds one CLIPINFO, built from only the first url in its list, so other urls
        // are ignored. An empty item array still yields a well-formed CLIPMP4 with an empty
        // CLIPSINFO. Any empty first url makes parseURL throw, and the whole XML is lost.
        String xml = new String();
        xml += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        xml += "<CLIPMP4>\n";
        xml += "<ADURL>1</ADURL>\n";
        xml += "<CLIPSINFO>\n";
        for (int i = 0; i < adItems.length; i++) {
            xml += "<CLIPINFO>\n";

            // parseURL splits the url on '&' into one URL element plus CLIPPARAM elements.
            xml += parseURL(adItems[i].getUrlList().get(0));

            xml += "<DURATION>";
            // For example, a duration of 15 is written as <DURATION>15000</DURATION>.
            xml += adItems[i].getDuration() * 1000; // 转成时间为s,*1000为ms
            xml += "</DURATION>\n";
            xml += "</CLIPINFO>\n";
        }
        xml += "</CLIPSINFO>\n";
        xml += "</CLIPMP4>\n";
        return xml;
    }

    // 支持只能播放flv的会挂的接口
    public static ArrayList<AdPlayUrlInfo> PackUrlForSinglePlay(AdVideoItem[] adItems)
            throws Exception {

        // Same order and first-url choice as the XML builder, but the duration is stored unscaled.
        // An empty first url throws with its array index, so no partial list is returned.
        ArrayList<AdPlayUrlInfo> tmp = new ArrayList<AdPlayUrlInfo>();
        for (int i = 0; i < adItems.length; i++) {

            if (TextUtils.isEmpty(adItems[i].getUrlList().get(0))) {

                throw new Exception("PackUrlForSinglePlay url is null, index: " + i);
            }

            AdPlayUrlInfo adInfo = new AdPlayUrlInfo();
            adInfo.setPlayUrl(adItems[i].getUrlList().get(0));
            adInfo.setDuration(adItems[i].getDuration());

            tmp.add(adInfo);
        }

        return tmp;
    }

    public static String PackUrlForJointPlay(AdVideoItem[] adItems, ArrayList<DwReturnVInfo> adLocal)
            throws Exception
    {

        // For each ad index i, adLocal is searched in a linear scan for an entry whose index
        // equals i. If one is found, its local url replaces the online one. If several entries
        // share an index, only the first is used. Entries whose index matches no item are ignored.
        // A null adLocal makes this behave like the one-argument version.
        String xml = new String();
        xml += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        xml += "<CLIPMP4>\n";
        xml += "<ADURL>1</ADURL>\n";
        xml += "<CLIPSINFO>\n";
        for (int i = 0; i < adItems.length; i++) {

            // Stays true unless a local entry is found, so each index emits exactly one CLIPINFO.
            boolean needOnlineUrl = true;
            if (adLocal != null) {

                for (DwReturnVInfo localVInfo : adLocal) {

                    if (i == localVInfo.getIndex()) {

                        needOnlineUrl = false;

                        xml += "<CLIPINFO>\n";
                        // The local url also goes through parseURL, so an entry whose reply had no
                        // localurl element (null) throws here.
                        xml += parseURL(localVInfo.getLocalUrl());

                        xml += "<DURATION>";
                        xml += adItems[i].getDuration() * 1000; // 转成时间为s,*1000为ms
                        xml += "</DURATION>\n";
                        xml += "</CLIPINFO>\n";

                        // The break stops at the first matching entry.
                        break;
                    }
                }
            }

            if (needOnlineUrl) {

                xml += "<CLIPINFO>\n";
                xml += parseURL(adItems[i].getUrlList().get(0));

                xml += "<DURATION>";
                xml += adItems[i].getDuration() * 1000; // 转成时间为s,*1000为ms
                xml += "</DURATION>\n";
                xml += "</CLIPINFO>\n";
            }
        }
        xml += "</CLIPSINFO>\n";
        xml += "</CLIPMP4>\n";
        return xml;
    }

    // 支持只能播放flv的会挂的接口
    public static ArrayList<AdPlayUrlInfo> PackUrlForSinglePlay(AdVideoItem[] adItems,
            ArrayList<DwReturnVInfo> adLocal) throws Exception
    {

        // Uses the same index matching as the XML variant. The local url is copied directly, while
        // the online fallback takes the first url of the item.
        ArrayList<AdPlayUrlInfo> tmp = new ArrayList<AdPlayUrlInfo>();
        for (int i = 0; i < adItems.length; i++) {

            boolean needOnlineUrl = true;
            if (adLocal != null) {

                for (DwReturnVInfo localVInfo : adLocal) {

                    if (i == localVInfo.getIndex()) {

                        needOnlineUrl = false;

                        AdPlayUrlInfo adInfo = new AdPlayUrlInfo();
                        adInfo.setPlayUrl(localVInfo.getLocalUrl());
                        adInfo.setDuration(adItems[i].getDuration());

                        tmp.add(adInfo);

                        break;
                    }
                }
            }

            if (needOnlineUrl) {

                AdPlayUrlInfo adInfo = new AdPlayUrlInfo();
                adInfo.setPlayUrl(adItems[i].getUrlList().get(0));
                adInfo.setDuration(adItems[i].getDuration());

                tmp.add(adInfo);
            }
        }

        return tmp;
    }

    /**
     * 打包线上url给dw下载
     */
    public static String PackOnlineUrlForDW(final AdVideoItem[] adItems) {

        // Cached items are skipped, but the original array position i is written as <index>. This
        // lets dw's reply map back onto adItems despite the gaps. For example, if item 0 is cached
        // and item 1 is not, the only playinfo carries index 1.
        String xml = new String();

        xml += "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n";
        xml += "<root>\n";

        for (int i = 0; i < adItems.length; i++) {

            if (adItems[i].isCache()) /* 已cache的pass */
                continue;

            xml += "<playinfo>\n";

            xml += "<index>\n";
            xml += Integer.toString(i);
            xml += "</index>\n";

            xml += "<vid>\n";
            xml += adItems[i].getVid();
            xml += "</vid>\n";

            xml += "<dltype>\n";
            // dltype is the fixed value 6 for every entry.
            xml += 6;
            xml += "</dltype>\n";

            xml += "<format>\n";
            xml += adItems[i].getDefinition();
            xml += "</format>\n";

            xml += "<url>\n";
            // Unlike the pack methods, every url in the list is sent, each as its own address
            // element.
            for (String addr : adItems[i].getUrlList()) {

                xml += "<address>\n";
                xml += addr;
                xml += "</address>\n";
            }
            xml += "</url>\n";

            xml += "<savepath>\n";
            xml += adItems[i].getSavePath();
            xml += "</savepath>\n";

            xml += "<formatid>\n";
            xml += adItems[i].getCodeFormat();
            xml += "</formatid>\n";

            xml += "<filesize>";
            // filesize and bitrate are written without the surrounding newlines used by the other
            // elements.
            xml += adItems[i].getFileSize();
            xml += "</filesize>\n";

            xml += "<bitrate>";
            xml += adItems[i].getCodeRate();
            xml += "</bitrate>\n";

            xml += "</playinfo>\n";
        }
        xml += "</root>\n";

        return xml;
    }

    public static ArrayList<DwReturnVInfo> parseDwXml(String xml) {

        // Entries parsed before a caught exception stay in the result, and a parse failure yields
        // an empty list. A NumberFormatException from a non-numeric index is not caught and
        // reaches the caller.
        ArrayList<DwReturnVInfo> ret = new ArrayList<DwReturnVInfo>();

        try {

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            // 不解析外部实体
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = builder.parse(new InputSource(new StringReader(xml)));
            // getElementsByTagName matches playinfo elements at any depth, in document order.
            NodeList fiNodes = document.getElementsByTagName("playinfo");

            for (int i = 0; i < fiNodes.getLength(); i++) {

                DwReturnVInfo localInfo = new DwReturnVInfo();
                Node fiNode = fiNodes.item(i);
                NodeList fichilds = fiNode.getChildNodes();

                // Only direct children are read, with case-insensitive names. A playinfo without
                // an index child keeps the default 0 and so would be matched to ad 0.
                for (int j = 0; j < fichilds.getLength(); j++) {

                    if (fichilds.item(j).getNodeName().equalsIgnoreCase("localurl")) {

                        localInfo.setLocalUrl(fichilds.item(j).getTextContent());
                    } else if (fichilds.item(j).getNodeName().equalsIgnoreCase("dataid")) {

                        localInfo.setDataID(fichilds.item(j).getTextContent());
                    } else if (fichilds.item(j).getNodeName().equalsIgnoreCase("index")) {

                        localInfo.setIndex(Integer.parseInt(fichilds.item(j).getTextContent()));
                    }
                }

                ret.add(localInfo);
            }
        } catch (DOMException e) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseDwXml, DOMException");
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseDwXml, ParserConfigurationException");
            e.printStackTrace();
        } catch (SAXException e) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseDwXml, SAXException");
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseDwXml, IOException");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Holds one entry of the single-play list. duration keeps the unit of
     * AdVideoItem.getDuration(), with no *1000.
     */
    public static class AdPlayUrlInfo {

        private String playUrl;

        private long duration;

        public String getPlayUrl() {
            return playUrl;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }
    }

    /**
     * Holds one playinfo from dw's reply. index is the ad's position in adItems, as written by
     * PackOnlineUrlForDW.
     */
    public static class DwReturnVInfo {

        private String localUrl;

        private String dataID;

        private int index;

        public String getLocalUrl() {
            return localUrl;
        }

        public void setLocalUrl(String str) {
            localUrl = str;
        }

        public String getDataID() {
            return dataID;
        }

        public void setDataID(String str) {
            dataID = str;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    private static String parseURL(String src) throws Exception {

        // Splits on every '&'. The first piece becomes URL and each later piece becomes a
        // CLIPPARAM. For example, "h/a.mp4?x=1&y=2&z=3" gives <URL>h/a.mp4?x=1</URL>,
        // <CLIPPARAM>y=2</CLIPPARAM> and <CLIPPARAM>z=3</CLIPPARAM>. Trailing empty pieces are
        // dropped by split, so "a&b&" yields only two elements.
        String dest = new String();
        if (TextUtils.isEmpty(src)) {

            throw new Exception("parseURL url is NULL");
        }
        String[] stringarray = src.split("&");
        if (stringarray == null) {

            return dest;
        } else {
            for (int i = 0; i < stringarray.length; i++) {

                if (i == 0) {
                    dest += "<URL>";
                    dest += stringarray[i];
                    dest += "</URL>\n";
                } else {
                    dest += "<CLIPPARAM>";
                    dest += stringarray[i];
                    dest += "</CLIPPARAM>\n";
                }
            }
        }
        return dest;
    }

    public static void setAdConfig(TVK_PlayerVideoInfo playerVideoInfo) {
        // Settings are looked up by the video's cid and written into the AppAdConfig singleton, so
        // they affect every later ad request that reads it.
        AppAdConfig config = AppAdConfig.getInstance();
        MediaPlayerConfig.AdConfig tempAdConfig = MediaPlayerConfig.getAdConfig(playerVideoInfo.getCid());
        // Any negative daily limit is collapsed to -99. For example, -1 and -5 both become -99,
        // while 0 is kept as 0.
        if (tempAdConfig.ad_times_one_day >= 0) {
            config.setMaxAdFrequencyPerDay(tempAdConfig.ad_times_one_day);
        } else {
            config.setMaxAdFrequencyPerDay(-99);
        }
        // The per-video ad count uses the same rule: a negative value becomes -99.
        if (tempAdConfig.num_of_ad_for_one_video >= 0) {
            config.setMaxAdAmount(tempAdConfig.num_of_ad_for_one_video);
        } else {
            config.setMaxAdAmount(-99);
        }
        config.setChid(PlayerStrategy.getAdChId());
        config.setSkipAdText(tempAdConfig.skip_ad_text);
        config.setEnableAdForCacheVideo(tempAdConfig.offline_video_use_ad);
        config.setAdRequestTimeout(tempAdConfig.get_ad_timeout);
        config.setMinAdInterval(tempAdConfig.min_interval_ad);
        config.setMaxSameAdInterval(tempAdConfig.min_interval_thesame_ad);
        config.setSkipAdThreshold(tempAdConfig.min_videosize_for_show_skip_button);
        config.setIsShowAdDetailButton(tempAdConfig.is_show_ad_detail);
        config.setAdDetailShowTime(tempAdConfig.show_ad_detail_time);
        config.setOpenLandingPageWay(tempAdConfig.show_ad_mode);
        config.setMinVideoDurationForAd(tempAdConfig.min_videosize_for_play_ad);
        config.setSupportFullscreenClick(tempAdConfig.full_screen_can_click);
        config.setUseMma(tempAdConfig.is_use_mma);
        // The boolean is true only when url_list_type is 0.
        config.setInterceptList(tempAdConfig.url_list, tempAdConfig.url_list_type == 0);
        config.setEnableWarnerHaveAd(tempAdConfig.isSpecielDealForSkipWarner);
        config.setAppUI(
                tempAdConfig.show_return,
                tempAdConfig.show_countdown,
                tempAdConfig.show_skip,
                tempAdConfig.show_outputmute,
                tempAdConfig.show_detail,
                tempAdConfig.show_fullscreen
                );
        config.setUseFullScreenClick(tempAdConfig.use_fullscreen_click_detail);
        // Ad logging is switched on every time, whatever the config holds.
        AdSetting.enableAdLog(true);
    }
}
