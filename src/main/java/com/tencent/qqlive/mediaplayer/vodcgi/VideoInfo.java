package com.tencent.qqlive.mediaplayer.vodcgi;

import com.tencent.httpproxy.api.IGetvinfoResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The answer of the video-info CGI (getvinfo) for one video: error code, title, duration, the
 * definition chosen, the formats offered and the play URL with its backups.
 */
public class VideoInfo implements IGetvinfoResult {

	/**
	 * One format offered for the video: its id, its name (e.g. "mp4", "shd") and the definition
	 * name shown to the user.
	 */
	public static class ReferFormat {
		private final int mId;
		private final String mName;
		private final String mDefnName;

		public ReferFormat(int id, String name, String defnName) {
			mId = id;
			mName = name;
			mDefnName = defnName;
		}

		public int getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		public String getDefnName() {
			return mDefnName;
		}
	}

	/**
	 * Placement of the logo drawn over the video, and whether it is shown.
	 */
	public static class logoInfo {
		private final int mX;
		private final int mY;
		private final int mWidth;
		private final int mHeight;
		private final boolean mShow;

		public logoInfo(int x, int y, int width, int height, boolean show) {
			mX = x;
			mY = y;
			mWidth = width;
			mHeight = height;
			mShow = show;
		}

		public int getX() {
			return mX;
		}

		public int getY() {
			return mY;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}

		public boolean isShow() {
			return mShow;
		}
	}

	private String mXml = "";
	private int mErrorCode = 0;
	private String mTitle = "";
	private int mDuration = 0;
	private long mFileSize = 0;
	private int mDownloadType = 0;
	private String mDefn = "";
	private int mExem = 0;
	private int mPlayTime = 0;
	private ArrayList<ReferFormat> mFormatList = new ArrayList<ReferFormat>();
	private ArrayList<String> mUrlList = new ArrayList<String>();

	private VideoInfo() {
	}

	/**
	 * Reads a getvinfo answer. Elements the answer lacks keep 0 or "".
	 * 
	 * @throws SAXException when xml is not XML or has no numeric &lt;em&gt; under its root
	 */
	public static VideoInfo parse(String xml) throws ParserConfigurationException, SAXException, IOException {
		// Factories are not namespace-aware by default, so child() matches tag names as written,
		// prefix included.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// 不解析外部实体
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity or DTD reads as empty, so parsing opens no file or URL.
				return new InputSource(new StringReader(""));
			}
		});
		Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();

		VideoInfo info = new VideoInfo();
		info.mXml = xml;
		String em = childText(root, "em");
		try {
			// em is the only element whose lack or non-numeric text fails the whole parse.
			info.mErrorCode = Integer.parseInt(em);
		} catch (NumberFormatException e) {
			throw new SAXException("getvinfo answer without error code: " + em);
		}
		info.mTitle = childText(root, "title");
		try {
			// Fractional seconds are rounded: "5400.6" gives 5401.
			info.mDuration = (int) Math.round(Double.parseDouble(childText(root, "duration")));
		} catch (NumberFormatException e) {
			info.mDuration = 0;
		}
		try {
			// Long, since a size such as 3000000000 bytes exceeds int.
			info.mFileSize = Long.parseLong(childText(root, "filesize"));
		} catch (NumberFormatException e) {
			info.mFileSize = 0;
		}
		try {
			info.mDownloadType = Integer.parseInt(childText(root, "dltype"));
		} catch (NumberFormatException e) {
			info.mDownloadType = 0;
		}
		info.mDefn = childText(root, "defn");
		// a try-play limit: exem nonzero, playtime the seconds that may be watched
		info.mExem = number(root, "exem");
		info.mPlayTime = number(root, "playtime");

		Element formats = child(root, "formats");
		if (formats != null) {
			// getElementsByTagName collects all descendants, not just direct children, unlike
			// child().
			NodeList nodes = formats.getElementsByTagName("format");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element format = (Element) nodes.item(i);
				int id;
				try {
					// A missing or non-numeric id becomes 0.
					id = Integer.parseInt(format.getAttribute("id").trim());
				} catch (NumberFormatException e) {
					id = 0;
				}
				// DOM gives "" for a missing attribute, so name and cname are never null.
				info.mFormatList.add(new ReferFormat(id, format.getAttribute("name"), format.getAttribute("cname")));
			}
		}

		Element urls = child(root, "urls");
		if (urls != null) {
			NodeList nodes = urls.getElementsByTagName("url");
			for (int i = 0; i < nodes.getLength(); i++) {
				String url = nodes.item(i).getTextContent().trim();
				// Blank entries are dropped, so the first non-blank url becomes the play URL.
				if (url.length() > 0) {
					info.mUrlList.add(url);
				}
			}
		}
		return info;
	}

	/**
	 * The answer behind a play manager's result: the result itself, or the answer read again from
	 * the XML that a proxy's result carries.
	 * 
	 * @throws IllegalArgumentException when that XML is not an answer
	 */
	public static VideoInfo of(IGetvinfoResult result) {
		// The same object is returned, not a copy.
		if (result instanceof VideoInfo) {
			return (VideoInfo) result;
		}
		try {
			return parse(result.getXml());
		} catch (Exception e) {
			throw new IllegalArgumentException("not a getvinfo answer", e);
		}
	}

	/**
	 * The child's text as an int; 0 when it is missing or not a number.
	 */
	private static int number(Element parent, String name) {
		try {
			return Integer.parseInt(childText(parent, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The first direct child of parent named name, or null.
	 */
	private static Element child(Element parent, String name) {
		// Direct children only; with repeated names the first wins.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * The trimmed text of the child named name; "" when there is none.
	 */
	private static String childText(Element parent, String name) {
		Element element = child(parent, name);
		// getTextContent includes the text of nested elements too.
		return element != null ? element.getTextContent().trim() : "";
	}

	public boolean isSuccess() {
		return mErrorCode == 0;
	}

	/**
	 * The first URL of the answer; null when it has none.
	 */
	public String getPlayURL() {
		return mUrlList.isEmpty() ? null : mUrlList.get(0);
	}

	/**
	 * The URLs after the first, in the server's order; empty when there are none.
	 */
	public String[] getBackupURLs() {
		if (mUrlList.size() <= 1) {
			return new String[0];
		}
		// Example: three URLs give a two-element array holding the second and third.
		return mUrlList.subList(1, mUrlList.size()).toArray(new String[mUrlList.size() - 1]);
	}

	/**
	 * The format id of the chosen definition; 0 when it is not in the format list.
	 */
	public int getVideoFormat() {
		ReferFormat format = getCurFormat();
		return format != null ? format.getId() : 0;
	}

	/**
	 * The entry of the format list whose name is the chosen definition; null when there is none.
	 */
	public ReferFormat getCurFormat() {
		for (ReferFormat format : mFormatList) {
			// Exact, case-sensitive match; with duplicate names the first entry wins.
			if (mDefn.equals(format.getName())) {
				return format;
			}
		}
		return null;
	}

	public long getFileSize() {
		return mFileSize;
	}

	/**
	 * This parser does not read these fields, so they are fixed values.
	 */
	public int getPaych() {
		return 0;
	}

	public String getCDNID() {
		return "";
	}

	public int getDownloadType() {
		return mDownloadType;
	}

	/**
	 * Seconds, rounded; 0 when unknown.
	 */
	public int getDuration() {
		return mDuration;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public int getFragmentCount() {
		return 0;
	}

	/**
	 * The definitions present, in the server's order (sd, hd, shd, fhd).
	 */
	public ArrayList<ReferFormat> getFormatList() {
		// The stored list itself, not a copy; changing it changes this answer.
		return mFormatList;
	}

	/**
	 * Never read from the answer, so always null.
	 */
	public logoInfo getLogoInfo() {
		return null;
	}

	/**
	 * The answer as received.
	 */
	public String getXml() {
		return mXml;
	}

	public String getClipMp4Xml() {
		return "";
	}

	public String getPlayClipXml() {
		return "";
	}

	public String getPlayClipXmlOnline() {
		return "";
	}

	public int getProgType() {
		return 0;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * The definition the server chose, e.g. "fhd"; "" when the answer names none.
	 */
	public String getDefn() {
		return mDefn;
	}

	/**
	 * Nonzero when only a try of the video may be watched.
	 */
	public int getExem() {
		return mExem;
	}

	/**
	 * Seconds of the try; 0 when there is none.
	 */
	public int getPlayTime() {
		return mPlayTime;
	}
}
