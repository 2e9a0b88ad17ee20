/*
 * Immutable request parameters for a recommendation query, built through the nested builder. Only
 * the id is passed to the builder's constructor; the other fields keep their Java defaults (null
 * or 0) unless a builder method sets them. RecommendProcess reads the id, uin, size, defn and
 * extra map from here when it builds the query.
 */
package com.tencent.qqlive.mediaplayer.recommend;

import java.util.Map;

/**
 * 获取推荐信息时候的参数
 */
public class RecommendRequestParas {

	/**
	 * 查询的id
	 */
	private final String id;
   
	 /**
		 * 查询的登录用户的编号uin
	 */
	private final String uin;

	private final int tablist;
	
	/**
	 * 请求清晰度
	 */
	private final String defn;

	/**
	 * 返回的消息类型
	 */
	private final String msgType;
    
	/**
	 * 请求的数据大小
	 */
	private final int size;

	/**
	 * 登录cookie
	 */
	private final String loginCookie;

	private final int playright;

	/**
	 * 扩展参数, 非必须参数，可以为空
	 */
	private final Map<String, String> extraParamsMap;

	/**
	 * Copies every builder field as it is; the extra map is stored by reference, and a null map is
	 * kept as null.
	 */
	private RecommendRequestParas(RecommendRequestParasBuilder recommendRequestParasBuilder) {

		this.id = recommendRequestParasBuilder.id;
		this.uin = recommendRequestParasBuilder.uin;
		this.tablist = recommendRequestParasBuilder.tablist;
		this.defn = recommendRequestParasBuilder.defn;
		this.extraParamsMap = recommendRequestParasBuilder.extraParamsMap;
		this.msgType = recommendRequestParasBuilder.msgType;
		this.size = recommendRequestParasBuilder.size;
		this.loginCookie = recommendRequestParasBuilder.loginCookie;
		this.playright=recommendRequestParasBuilder.playright;
    }

	public String getId() {
		return id;
	}

	public String getUin() {
		return uin;
	}

	public int gettablist() {
		return tablist;
	}

	
	public String getDefn() {
		return defn;
	}

	
	public Map<String, String> getExtraParamsMap() {
		return extraParamsMap;
	}

	public String getMsgType() {
		return msgType;
	}
	
	public int getSize() {
		return size;
	}

	public String getLoginCookie() {
		return loginCookie;
	}
	
	public int getplayright() {
		return playright;
	}

	static public class RecommendRequestParasBuilder {

		private final String id;
		private String uin;
		private int tablist;
		private String defn;
		private String msgType;
		private int size;
		private String loginCookie;
		private Map<String, String> extraParamsMap;
		private int playright;

		/**
		 * The id is not checked here, and build() does no validation either; a null or empty id is
		 * only rejected later by RecommendProcess.isValidate.
		 */
		public RecommendRequestParasBuilder(String id) {
			this.id = id;
		}

		public RecommendRequestParasBuilder uin(String uin) {
			this.uin = uin;
			return this;
		}

		public RecommendRequestParasBuilder tablist (int tablist) {
			this.tablist = tablist;
			return this;
		}

		public RecommendRequestParasBuilder defn(String defn) {
			this.defn = defn;
			return this;
		}

		/**
		 * Optional; entries with the same key as a fixed query parameter are replaced when the
		 * query is built.
		 */
		public RecommendRequestParasBuilder extraParamsMap(Map<String, String> extraParamsMap) {
			this.extraParamsMap = extraParamsMap;
			return this;
		}

		public RecommendRequestParasBuilder msgType(String msgType) {
			this.msgType = msgType;
			return this;
		}

		public RecommendRequestParasBuilder size(int size) {
			this.size = size;
			return this;
		}
		
		
		public RecommendRequestParasBuilder loginCookie(String loginCookie) {
			this.loginCookie = loginCookie;
			return this;
		}
		
		public RecommendRequestParasBuilder playright(int playright) {
			this.playright = playright;
			return this;
		}
		

		/**
		 * Each call creates a new instance from the builder's current values, so one builder can
		 * produce several parameter objects.
		 */
		public RecommendRequestParas build() {
			return new RecommendRequestParas(this);
		}
	}

}
