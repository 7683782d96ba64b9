// Stand-in for the bokecc video cloud's DRM player: a plain MediaPlayer that plays a cloud video
// from its URL on the media host, or a downloaded video from its local file.
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class DWMediaPlayer extends MediaPlayer {

	private static final String VIDEO_URL = "http://v.media.example/video/%s.mp4";

	// The local DRM proxy is not needed: files are played as they are.
	public void setDRMServerPort(int port) {
	}

	public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) throws IOException {
		setDataSource(String.format(VIDEO_URL, videoId));
	}

	public void setDRMVideoPath(String path, Context context) throws IOException {
		setDataSource(path);
	}
}
