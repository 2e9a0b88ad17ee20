/*
 * Lazily created singleton that starts each episode request with a fresh EpisodeProcess, so
 * concurrent requests share no handler or callback state.
 */
package com.tencent.qqlive.mediaplayer.episode;

public class EpisodeService {
	// EpisodeService 的对象
	private static EpisodeService sEpisodeClient = null;

	private EpisodeService() {
		// 保证单例
	}

	public static synchronized EpisodeService getInstance() {
		if (sEpisodeClient == null) {
			sEpisodeClient = new EpisodeService();
		}
		return sEpisodeClient;
	}

	public void getEpisodeInfo(EpisodeRequestParas episodeRequestParas,
			EpisodeCallBack episodeCallBack) {
		EpisodeProcess episodeProcess = new EpisodeProcess(episodeRequestParas,
				episodeCallBack);
		episodeProcess.execute();

	}
}
