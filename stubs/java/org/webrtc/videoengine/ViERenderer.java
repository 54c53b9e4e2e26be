package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the video engine's renderer factory (audio/video engine that can't be had): gives
 * the SurfaceView the engine would draw video into.
 */
public class ViERenderer {

	public static SurfaceView CreateRenderer(Context context) {
		return CreateRenderer(context, false);
	}

	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}
}
