/*
 * Drives one capture-then-encode cycle and simple playback for an Activity, and reports state
 * changes and errors through an optional OnStateChangedListener. startRecording makes sure there
 * are raw and MP3 paths, starts capture and hands the raw file to a writer thread, which also
 * keeps a running loudness figure. stopRecordingAndConvertFile stops capture, waits for that
 * thread and then encodes the finished raw file. allstop, delete and clear end whatever is running
 * before they reset the sample bookkeeping, and a MediaPlayer is released on stop, completion or
 * error.
 */
package com.ixvivik.qihua.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Records microphone PCM to a raw file on a background thread, converts it to MP3 with FLameUtils
 * and plays files back with MediaPlayer. mState is static, so every instance shares one state, and
 * the writer thread stops when it leaves RECORDING_STATE.
 */
public class AudioRecorder2Mp3Util implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Error codes for onError run from 1 to 4, with NO_ERROR as 0. State codes for onStateChanged
     * run from 0 to 3. RAW and MP3 select a file in getFilePath(int) and cleanFile.
     */
    public static final int AUDIO_ACCESS_ERROR = 4;
    public static final int IDLE_STATE = 0;
    public static final int INTERNAL_ERROR = 2;
    public static final int IN_CALL_RECORD_ERROR = 3;
    public static final int MP3 = 2;
    public static final int NO_ERROR = 0;
    public static final String NO_PERMISSION_NOTICE = "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限";
    public static final int PAUSE_STATE = 3;
    public static final int PLAYING_STATE = 2;
    public static final int RAW = 1;
    public static final int RECORDING_STATE = 1;
    static final String SAMPLE_LENGTH_KEY = "sample_length";
    static final String SAMPLE_PATH_KEY = "sample_path";
    static final String SAMPLE_PREFIX = "recording";
    /**
     * Used for the AudioRecord and also passed to FLameUtils when the recording is converted.
     */
    static final int SAMPLE_RATE_IN_HZ = 8000;
    public static final int SDCARD_ACCESS_ERROR = 1;
    /**
     * Any instance's setState changes the state for every instance but signals only its own
     * listener.
     */
    static int mState = IDLE_STATE;
    OnStateChangedListener mOnStateChangedListener = null;
    /**
     * Wall-clock start in ms of the current recording or playback; progress and mSampleLength are
     * measured from it.
     */
    long mSampleStart = 0;
    /**
     * Whole seconds, truncated. Set when recording stops and by restoreState.
     */
    int mSampleLength = 0;
    /**
     * Set only by restoreState. saveState dereferences it, so it must be non-null there.
     */
    File mSampleFile = null;
    private Activity activity = null;
    private String rawPath = null;
    private String mp3Path = null;
    MediaPlayer mPlayer = null;
    /**
     * Holds what raw2mp3 returned on the last successful stop.
     */
    private boolean convertOk = false;
    private AudioRecord mRecorder = null;
    private Thread mWriteThread = null;
    public boolean isRecording = false;
    /**
     * Reset to false when each writer thread starts, and set to true on its first non-empty read.
     */
    boolean canRecord = false;
    /**
     * The length equals the byte count from getMinBufferSize, and each read fills up to that many
     * shorts.
     */
    private short[] mBuffer = null;
    Object mLock = new Object();
    /**
     * Loudness in decibels of the last non-empty buffer. The writer thread writes it, and
     * getMaxAmplitude and getSwing read it.
     */
    double volume = 0.0d;

    /**
     * Callbacks run on the thread that triggers them; AUDIO_ACCESS_ERROR arrives from the writer
     * thread.
     */
    public interface OnStateChangedListener {
        void onError(int error);

        void onStateChanged(int state);
    }

    /**
     * Without an Activity, getFilePath cannot create paths, so startRecording reports
     * SDCARD_ACCESS_ERROR.
     */
    public AudioRecorder2Mp3Util() {
        log("AudioRecorder2Mp3Util()");
    }

    /**
     * Paths are created later by startRecording in the Activity's private directory.
     */
    public AudioRecorder2Mp3Util(Activity activity) {
        log("AudioRecorder2Mp3Util(Activity activity)");
        this.activity = activity;
    }

    /**
     * Uses the given paths as they are and builds the AudioRecord now rather than on the first
     * startRecording.
     */
    public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
        log("AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path)");
        this.activity = activity;
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
        initRecorder();
    }

    /**
     * Stores the path and length under fixed keys that restoreState reads back.
     */
    public void saveState(Bundle recorderState) {
        log("saveState");
        recorderState.putString(SAMPLE_PATH_KEY, this.mSampleFile.getAbsolutePath());
        recorderState.putInt(SAMPLE_LENGTH_KEY, this.mSampleLength);
    }

    /**
     * The listener hears only real changes, so repeating the current state stays silent.
     */
    public void setState(int state) {
        log("setState");
        if (state != mState) {
            mState = state;
            signalStateChanged(mState);
        }
    }

    /**
     * Adopts the saved file only when a path and a length were saved, the file still exists and it
     * differs from mSampleFile. delete runs first, so any activity stops and the old sample file
     * is removed.
     */
    public void restoreState(Bundle recorderState) {
        log("restoreState");
        String samplePath = recorderState.getString(SAMPLE_PATH_KEY);
        if (samplePath != null) {
            int sampleLength = recorderState.getInt(SAMPLE_LENGTH_KEY, -1);
            if (sampleLength != -1) {
                File file = new File(samplePath);
                if (file.exists() && (this.mSampleFile == null || this.mSampleFile.getAbsolutePath().compareTo(file.getAbsolutePath()) != 0)) {
                    delete();
                    this.mSampleFile = file;
                    this.mSampleLength = sampleLength;
                    signalStateChanged(IDLE_STATE);
                }
            }
        }
    }

    private void signalStateChanged(int state) {
        log("signalStateChanged");
        if (this.mOnStateChangedListener != null) {
            this.mOnStateChangedListener.onStateChanged(state);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        log("onError");
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        allstop();
        setError(SDCARD_ACCESS_ERROR);
        return true;
    }

    private void setError(int error) {
        log("setError");
        if (this.mOnStateChangedListener != null) {
            this.mOnStateChangedListener.onError(error);
        }
    }

    /**
     * Finished playback releases the player and returns to IDLE_STATE through stopPlayback.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        log("onCompletion");
        stopPlayback();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        log("setOnStateChangedListener");
        this.mOnStateChangedListener = listener;
    }

    /**
     * Unlike clear, this also removes mSampleFile from disk and forgets it. The raw and MP3 files
     * are left to cleanFile.
     */
    public void delete() {
        log("delete");
        allstop();
        if (this.mSampleFile != null) {
            this.mSampleFile.delete();
        }
        this.mSampleFile = null;
        this.mSampleLength = 0;
        signalStateChanged(IDLE_STATE);
    }

    public void clear() {
        log("clear");
        allstop();
        this.mSampleLength = 0;
        signalStateChanged(IDLE_STATE);
    }

    public void startRecording() {
        log("startRecording");
        // Builds a recorder on the first call after a path-less constructor, or after the failure
        // path of stopRecordingAndConvertFile set it to null.
        if (this.mRecorder == null) {
            initRecorder();
        }
        try {
            log("startRecording try");
            // Creates files only for paths that are still null, so later recordings write the raw
            // file again at the same path.
            getFilePath();
            if (this.rawPath == null || this.mp3Path == null) {
                setError(SDCARD_ACCESS_ERROR);
                return;
            }
            this.mRecorder.startRecording();
            // Must come before startBufferedWrite: the writer loop runs only while mState is
            // RECORDING_STATE and would exit at once otherwise.
            setState(RECORDING_STATE);
            File file = new File(this.rawPath);
            startBufferedWrite(file);
            // Taken after the writer starts, so progress counts from here.
            this.mSampleStart = System.currentTimeMillis();
        } catch (IllegalStateException e) {
            log("startRecording catch");
            if (((AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE)).getMode() == AudioManager.MODE_IN_CALL) {
                setError(IN_CALL_RECORD_ERROR);
            } else {
                setError(INTERNAL_ERROR);
            }
        }
    }

    public void stopRecordingAndConvertFile() {
        // Does nothing unless recording, so allstop can call it in any state.
        if (state() != RECORDING_STATE) {
            return;
        }
        try {
            log("stopRecordingAndConvertFile try");
            this.mRecorder.stop();
            // Truncated to whole seconds: 2999 ms gives 2.
            this.mSampleLength = (int) ((System.currentTimeMillis() - this.mSampleStart) / 1000);
            // Leaving RECORDING_STATE also ends the writer thread's loop.
            setState(IDLE_STATE);
            // Waiting here means the writer has flushed and closed the raw file before encoding
            // reads it.
            if (this.mWriteThread != null) {
                this.mWriteThread.join();
            }
            // SAMPLE_RATE_IN_HZ matches the capture rate used in initRecorder.
            this.convertOk = new FLameUtils(1, SAMPLE_RATE_IN_HZ, 96).raw2mp3(this.rawPath, this.mp3Path);
        } catch (Exception e) {
            log("stopRecordingAndConvertFile catch");
            this.mRecorder = null;
            this.mSampleLength = (int) ((System.currentTimeMillis() - this.mSampleStart) / 1000);
            setState(IDLE_STATE);
            e.printStackTrace();
        }
    }

    /**
     * The polled getters state, progress and getMaxAmplitude also call this, so each poll writes a
     * log line tagged hhh.
     */
    private void log(String method) {
        Date date1 = new Date(System.currentTimeMillis());
        String str1 = StringUtils.formatDateTime(date1, "yyyy-MM-dd HH:mm:ss");
        MLog.i("hhh", method + " = " + str1);
    }

    public void startPlayback(String mp3Path) {
        // Any previous player is released first, even one that is still playing.
        if (this.mPlayer != null) {
            this.mPlayer.release();
        }
        this.mPlayer = new MediaPlayer();
        try {
            log("startPlayback try");
            this.mPlayer.setDataSource(mp3Path);
            this.mPlayer.setOnCompletionListener(this);
            this.mPlayer.setOnErrorListener(this);
            this.mPlayer.prepare();
            // A call while already playing acts as a stop: the newly prepared player is stopped
            // and the state returns to IDLE_STATE.
            if (state() == PLAYING_STATE) {
                stopPlayback();
                return;
            }
            this.mPlayer.start();
        } catch (IllegalArgumentException e) {
            log("startPlayback catch1");
            // A bad data source reports INTERNAL_ERROR; an I/O failure reports SDCARD_ACCESS_ERROR.
            setError(INTERNAL_ERROR);
            if (this.mPlayer != null) {
                this.mPlayer.release();
            }
            this.mPlayer = null;
            return;
        } catch (IOException e2) {
            log("startPlayback catch2");
            setError(SDCARD_ACCESS_ERROR);
            if (this.mPlayer != null) {
                this.mPlayer.release();
            }
            this.mPlayer = null;
            return;
        }
        // Resets the clock so progress reports seconds of playback.
        this.mSampleStart = System.currentTimeMillis();
        setState(PLAYING_STATE);
        log("startPlayback PLAYING_STATE");
    }

    /**
     * Works as a toggle on one reused player. PLAYING_STATE pauses, PAUSE_STATE resumes from the
     * paused position, and any other state loads mp3Path and starts. On resume the mp3Path
     * argument is ignored.
     */
    public void startPlayback2(String mp3Path) {
        if (this.mPlayer == null) {
            this.mPlayer = new MediaPlayer();
        }
        try {
            if (mState == PLAYING_STATE) {
                pause();
                return;
            }
            if (mState == PAUSE_STATE) {
                this.mPlayer.start();
            } else {
                this.mPlayer.setDataSource(mp3Path);
                this.mPlayer.prepare();
                this.mPlayer.start();
            }
            this.mPlayer.setOnCompletionListener(this);
            this.mPlayer.setOnErrorListener(this);
        } catch (IllegalArgumentException e) {
            log("startPlayback catch1");
            setError(INTERNAL_ERROR);
            if (this.mPlayer != null) {
                this.mPlayer.release();
            }
            this.mPlayer = null;
            return;
        } catch (IOException e2) {
            log("startPlayback catch2");
            setError(SDCARD_ACCESS_ERROR);
            if (this.mPlayer != null) {
                this.mPlayer.release();
            }
            this.mPlayer = null;
            return;
        }
        // Resuming also resets mSampleStart, so progress restarts from zero instead of counting
        // from the first start.
        this.mSampleStart = System.currentTimeMillis();
        setState(PLAYING_STATE);
        log("startPlayback PLAYING_STATE");
    }

    /**
     * Does nothing when there is no player, and the state is then left unchanged.
     */
    public void stopPlayback() {
        if (this.mPlayer != null) {
            log("startPlayback stopPlayback");
            this.mPlayer.stop();
            this.mPlayer.release();
            this.mPlayer = null;
            setState(IDLE_STATE);
        }
    }

    /**
     * The player stays allocated, so startPlayback2 can resume it from PAUSE_STATE.
     */
    public void pause() {
        if (this.mPlayer != null) {
            this.mPlayer.pause();
            setState(PAUSE_STATE);
        }
    }

    /**
     * RAW gives the raw path, MP3 the MP3 path, anything else null.
     */
    public String getFilePath(int fileType) {
        log("getFilePath");
        if (fileType == RAW) {
            return this.rawPath;
        }
        if (fileType == MP3) {
            return this.mp3Path;
        }
        return null;
    }

    /**
     * RAW deletes the raw file, MP3 the MP3, 3 both. Exceptions, such as a null path, are logged
     * and swallowed.
     */
    public void cleanFile(int type) {
        try {
            log("cleanFile try");
            switch (type) {
                case RAW:
                    File rawFile = new File(this.rawPath);
                    if (rawFile.exists()) {
                        rawFile.delete();
                        break;
                    }
                    break;
                case MP3:
                    File mp3File = new File(this.mp3Path);
                    if (mp3File.exists()) {
                        mp3File.delete();
                        break;
                    }
                    break;
                case 3:
                    File bothRawFile = new File(this.rawPath);
                    if (bothRawFile.exists()) {
                        bothRawFile.delete();
                    }
                    File bothMp3File = new File(this.mp3Path);
                    if (bothMp3File.exists()) {
                        bothMp3File.delete();
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
            log("cleanFile catch");
            e.printStackTrace();
        }
    }

    /**
     * Releases the AudioRecord without nulling mRecorder, so startRecording will not build a new
     * one afterwards. Clearing activity stops new paths from being created, so call this only when
     * done with the instance.
     */
    public void close() {
        if (this.mRecorder != null) {
            this.mRecorder.release();
        }
        log("close");
        this.activity = null;
    }

    /**
     * Mono 16-bit PCM from the microphone at 8000 Hz, with the smallest buffer the platform
     * allows; getMinBufferSize returns a byte count.
     */
    private void initRecorder() {
        log("initRecorder");
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        this.mBuffer = new short[minBufferSize];
        this.mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
    }

    /**
     * Both names share one millisecond timestamp T, giving T.raw and T.mp3. Failures are logged
     * and swallowed, and the caller sees them as paths that are still null.
     */
    private void getFilePath() {
        try {
            log("getFilePath try");
            String temp = String.valueOf(System.currentTimeMillis());
            if (this.rawPath == null) {
                File rawFile = new File(this.activity.getDir("audio_qihuaSound_2_mp3", Context.MODE_PRIVATE), temp + ".raw");
                rawFile.createNewFile();
                this.rawPath = rawFile.getAbsolutePath();
            }
            if (this.mp3Path == null) {
                File mp3File = new File(this.activity.getDir("audio_qihuaSound_2_mp3", Context.MODE_PRIVATE), temp + ".mp3");
                mp3File.createNewFile();
                this.mp3Path = mp3File.getAbsolutePath();
            }
            // Limits both files to owner read and write; the command's result is ignored.
            runCommand("chmod 600 " + this.rawPath);
            runCommand("chmod 600 " + this.mp3Path);
        } catch (Exception e) {
            log("getFilePath catch");
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the process has exited, whatever its exit code. The process is destroyed
     * afterwards whenever one was started.
     */
    private boolean runCommand(String command) {
        boolean runResult = false;
        Process process = null;
        try {
            log("runCommand try");
            process = Runtime.getRuntime().exec(command);
            // Blocks the calling thread until the command exits.
            process.waitFor();
            runResult = true;
        } catch (Exception e) {
            log("runCommand catch");
            e.printStackTrace();
        } finally {
            try {
                log("runCommand finally try");
                process.destroy();
            } catch (Exception e2) {
                log("runCommand finally catch");
                e2.printStackTrace();
            }
        }
        return runResult;
    }

    public boolean isCanRecord() {
        return this.canRecord;
    }

    /**
     * Samples go out through DataOutputStream.writeShort, so the raw file is big-endian 16-bit
     * PCM.
     */
    private void startBufferedWrite(final File file) {
        log("startBufferedWrite");
        this.mWriteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream output = null;
                try {
                    AudioRecorder2Mp3Util.this.log("startBufferedWrite run try");
                    output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    long startTime = System.currentTimeMillis();
                    AudioRecorder2Mp3Util.this.canRecord = false;
                    // Checks the static state once per buffer, so setState(IDLE_STATE) ends the
                    // loop after the current read returns.
                    while (AudioRecorder2Mp3Util.mState == RECORDING_STATE) {
                        // read blocks for samples and returns the number of shorts read. A
                        // negative error code writes nothing and leaves volume unchanged.
                        int size = AudioRecorder2Mp3Util.this.mRecorder.read(AudioRecorder2Mp3Util.this.mBuffer, 0, AudioRecorder2Mp3Util.this.mBuffer.length);
                        // Checked only until the first non-empty read. After that, empty reads no
                        // longer count as a failure.
                        if (!AudioRecorder2Mp3Util.this.canRecord) {
                            AudioRecorder2Mp3Util.this.canRecord = size > 0;
                            AudioRecorder2Mp3Util.this.log("canRecord11 " + AudioRecorder2Mp3Util.this.canRecord + "  ");
                            // No audio data within 500 ms: the microphone is most likely blocked
                            if (System.currentTimeMillis() - startTime > 500 && !AudioRecorder2Mp3Util.this.canRecord) {
                                // Breaking leaves mState at RECORDING_STATE, so
                                // stopRecordingAndConvertFile still stops and converts.
                                AudioRecorder2Mp3Util.this.setError(AUDIO_ACCESS_ERROR);
                                break;
                            }
                        }
                        long sum = 0;
                        for (int i = 0; i < size; i++) {
                            output.writeShort(AudioRecorder2Mp3Util.this.mBuffer[i]);
                            // Each square is computed as an int and is at most 32768 * 32768 =
                            // 1,073,741,824, which fits. The long sum holds a whole buffer of
                            // them.
                            sum += AudioRecorder2Mp3Util.this.mBuffer[i] * AudioRecorder2Mp3Util.this.mBuffer[i];
                        }
                        // Mean square in decibels: if every sample is 1000, the mean is
                        // 1,000,000, giving 60.0.
                        if (size > 0) {
                            AudioRecorder2Mp3Util.this.volume = 10.0d * Math.log10((double) sum / size);
                        }
                    }
                } catch (IOException e) {
                    AudioRecorder2Mp3Util.this.log("startBufferedWrite run catch");
                    e.printStackTrace();
                } finally {
                    // Flush and close are guarded separately, so close still runs if flushing
                    // fails.
                    AudioRecorder2Mp3Util.this.log("startBufferedWrite run finally");
                    if (output != null) {
                        try {
                            AudioRecorder2Mp3Util.this.log("startBufferedWrite run finally try");
                            output.flush();
                        } catch (IOException e2) {
                            AudioRecorder2Mp3Util.this.log("startBufferedWrite run finally catch");
                            e2.printStackTrace();
                        } finally {
                            try {
                                AudioRecorder2Mp3Util.this.log("startBufferedWrite run finally finally try");
                                output.close();
                            } catch (IOException e3) {
                                AudioRecorder2Mp3Util.this.log("startBufferedWrite run finally finally catch");
                                e3.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        this.mWriteThread.start();
    }

    public int state() {
        log("state");
        return mState;
    }

    /**
     * Whole seconds since mSampleStart while recording or playing; paused and idle report 0.
     */
    public int progress() {
        log("progress");
        if (mState == RECORDING_STATE || mState == PLAYING_STATE) {
            return (int) ((System.currentTimeMillis() - this.mSampleStart) / 1000);
        }
        return 0;
    }

    /**
     * Turns the decibel volume back into an RMS sample value: a volume of 60.0 gives 10^3 = 1000.
     * Returns 0 outside RECORDING_STATE.
     */
    public int getMaxAmplitude() {
        log("getMaxAmplitude");
        if (mState == RECORDING_STATE) {
            return (int) Math.pow(10.0d, this.volume / 20.0d);
        }
        return 0;
    }

    /**
     * Recording is stopped and converted before playback is stopped. Each step does nothing when
     * its activity is not running.
     */
    public void allstop() {
        log("allstop");
        stopRecordingAndConvertFile();
        stopPlayback();
    }

    /**
     * The volume of the last buffer the writer thread recorded (0.0 before the first one).
     */
    public double getSwing() {
        return this.volume;
    }
}
