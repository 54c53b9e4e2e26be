package com.pocketdigi.utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

/**
 * Replacement for the native LAME wrapper library (can't be had): converts a raw 16-bit PCM file
 * to MP3 with the pure-Java LAME port jump3r. The raw file is read as big-endian samples, the
 * order in which the app's recorder (AudioRecorder2Mp3Util, DataOutputStream.writeShort) writes
 * them.
 */
public class FLameUtils {

	private final int numChannels;
	private final int sampleRate;
	private final int bitRate;

	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/**
	 * Encodes rawPath into mp3Path; true when the MP3 was written.
	 */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		AudioFormat source = new AudioFormat(sampleRate, 16, numChannels, true, true);
		LameEncoder encoder = new LameEncoder(source, bitRate,
				numChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
				LameEncoder.QUALITY_MIDDLE, false);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(rawPath));
			out = new BufferedOutputStream(new FileOutputStream(mp3Path));
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int frameBytes = 2 * numChannels;
			int filled = 0;
			int read;
			while ((read = in.read(pcm, filled, pcm.length - filled)) != -1) {
				filled += read;
				if (filled == pcm.length) {
					int n = encoder.encodeBuffer(pcm, 0, filled, mp3);
					out.write(mp3, 0, n);
					filled = 0;
				}
			}
			// A trailing partial sample is dropped.
			filled -= filled % frameBytes;
			if (filled > 0) {
				int n = encoder.encodeBuffer(pcm, 0, filled, mp3);
				out.write(mp3, 0, n);
			}
			int n = encoder.encodeFinish(mp3);
			out.write(mp3, 0, n);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			encoder.close();
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
