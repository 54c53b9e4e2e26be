package com.ixvivik.qihua.components.ffmpeg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixvivik.qihua.utils.Constent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the app's native (FFmpeg) video recorder, which is not available: it hands the
 * recording to the system camera (ACTION_VIDEO_CAPTURE), copies the clip to
 * {@code <sdcard>/qihua/video/<millis>.mp4} and returns it as the recorder did: RESULT_OK with
 * data = the file Uri and extra "path" = the absolute path. Cancel or failure returns
 * RESULT_CANCELED. Extra "name" (the chat title) is accepted and not shown.
 */
public class FFmpegRecorderActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "无法启动摄像头", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        File video = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            video = copyToAppFolder(data.getData());
        }
        if (video == null) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "视频录制失败", Toast.LENGTH_SHORT).show();
            }
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.setData(Uri.fromFile(video));
            result.putExtra("path", video.getAbsolutePath());
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private File copyToAppFolder(Uri source) {
        File dir = new File(Constent.BasePath + "video");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, System.currentTimeMillis() + ".mp4");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(source);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (Exception e) {
            target.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
