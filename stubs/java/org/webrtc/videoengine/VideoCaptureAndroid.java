package org.webrtc.videoengine;

import android.view.SurfaceHolder;

/**
 * Stand-in for the video engine's camera capture class (audio/video engine that can't be had):
 * keeps the preview surface the engine would show the local camera in.
 */
public class VideoCaptureAndroid {

	private static SurfaceHolder localPreview;

	public static void setLocalPreview(SurfaceHolder holder) {
		localPreview = holder;
	}
}
