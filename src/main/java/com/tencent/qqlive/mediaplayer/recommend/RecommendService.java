/*
 * Process-wide entry point that creates a fresh RecommendProcess per call and runs it at once. A
 * prefetch passes a null callback so the response only fills the cache that the next
 * getRecommendInfo for the same id reads.
 */
package com.tencent.qqlive.mediaplayer.recommend;

/**
 *	获取推荐信息的工具类 
 */
public class RecommendService {

	private static RecommendService sRecommendClient;
	 
    private RecommendService() {
    }
    
	/**
	 * Created lazily, and the method is synchronized so concurrent first calls share one instance.
	 */
	public static synchronized RecommendService getInstance() {
		if (sRecommendClient == null) {  
			sRecommendClient = new RecommendService();    
		}
		return sRecommendClient;
	}
	
	/**
	 * 获取视频的相关推荐
	 * @param recommendRequestParas 推荐信息请求参数
	 * @param callback 结果回调
	 */
	public void getRecommendInfo(final RecommendRequestParas recommendRequestParas, final RecommendCallBack callback) {
		// Processors hold no shared state beyond FsCache, so concurrent requests do not interfere
		// except through cache entries with the same id.
		RecommendProcess processor = new RecommendProcess(recommendRequestParas, callback);

        processor.execute();
	    
	}
	
	/**
	 * 预获取推荐信息
	 */
	public void preGetRecommendInfo(final RecommendRequestParas recommendRequestParas) {
		// A null callback makes execute post without a network check and without delivering any
		// result.
		RecommendProcess processor = new RecommendProcess(recommendRequestParas, null);
		
		processor.execute();
	}
	
}
