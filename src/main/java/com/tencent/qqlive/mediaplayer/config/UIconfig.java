/*
 * Holds global UI settings in public static fields that callers read and assign directly. mScheme
 * picks one SCHEME style and starts as RECOMMAND_STYLE. mCurrentConfig is a single shared CONFIG
 * of feature flags, mostly off by default. RESPANSESTATE lists the kinds of click a response can
 * carry.
 */
package com.tencent.qqlive.mediaplayer.config;

public class UIconfig
{
	
	
	/**
	 * Static and mutable, so assigning it changes the style for every reader.
	 */
	public static SCHEME mScheme = SCHEME.RECOMMAND_STYLE  ;
	
	public static  class CONFIG {
		
		public boolean mHaveController = false ;
		public boolean mHaveEspi = false ;
		public boolean mHaveDefn = false ;
		/**
		 * mHaveDanmu and mUseNewRecommend are the only flags in CONFIG that default to true.
		 */
		public boolean mHaveDanmu = true;
		public boolean mHaveShowMore = false ;
		/**追剧**/
		public boolean mHaveWatchlist = false ;
		/**离线缓存**/
		public boolean mHaveCacheDownload = false ;

        public boolean mHaveBackBtn = false ;
        /** 小窗口返回按钮 */
        public boolean mHaveBackLiteBtn = false ;
        public boolean mHaveDoubleTapScale = false ;
        /** 多点触摸，支持两指直接放大缩小 */
        public boolean mHaveMultiTouchScale = false ;
        public boolean mHaveScreenShot = false ;
        public boolean mHaveDanmuSend = false ;
        /** 出错提示,控制是否显示出错提示 */
        public boolean mHavePlayError = false ;
        /** loading,控制是否显示loading */
        public boolean mHaveLoading = false ;
        /** dlna功能**/
        public boolean mHaveDlna = false ;
        /** banner横幅的开关,默认是无banner **/
        public boolean mHaveBannar = false ;

        public boolean mUseNewRecommend = true ;

        /** 是否打开下载app的功能开关，默认关闭 */
        public boolean mUseDownloadApp = false ;
        /**是否打开拉起app功能开关，默认关闭 */
        public boolean mUsePullApp = false ;

        /** 是否显示播放器的返回按钮 ，默认不显示 */
        public boolean mHaveRDBack = false ;

        /** 是否显示播放器的全屏返回按钮 ，默认不显示 */
        public boolean mHaveRDFullScreenBack = false ;
	}
    
	/**
	 * The one shared flag set. initConfig has an empty body, so features are switched on by
	 * writing these fields directly.
	 */
	public static CONFIG mCurrentConfig = new CONFIG() ;
	
	/**
	 * 每个项目可以自定义自己的界面效果。
	 */
	public void initConfig(){
		
	}

    public enum SCHEME {
    	/**
    	 * 没有片尾，推荐，调用接口没有提示内容
    	 */
    	NONE_STYLE,
    	
    	/**
    	 * 普通，没有登录提示
    	 */
    	COMMON_STYLE,
    	
    	/**
    	 * 限制，没有推荐
    	 */
    	LIMIT_STYPE,
    	
    	/**
    	 * 使用interface 提示内容的推荐
    	 */
    	RECOMMAND_STYLE,
    }
    
    public enum RESPANSESTATE {
    	BACK_CLICK,
    	BACK_CLICK_ON_FULLSCREEN,
    	CACHE_CLICK,
    	ATTATION_CLICK,
    	ITEM_CLICK,
    	REOPEN_CLICK,
    }
	
}
