package org.webrtc.voiceengine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the voice engine's Java recorder class (audio/video engine that can't be had).
 * Only the microphone check the app calls is here: recording is allowed when the app holds the
 * RECORD_AUDIO permission.
 */
public class WebRtcAudioRecord {

	public static boolean IsAudioEnabled(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED;
	}
}
