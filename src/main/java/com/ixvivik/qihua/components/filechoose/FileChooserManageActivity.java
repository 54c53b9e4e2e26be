/*
 * Lets the user pick a file either by browsing a storage volume in FileChooserActivity or by
 * opening FileListActivity on one of five document-type tabs. initData resolves the internal and
 * SD card paths, fillView hides the SD card row when no second path was found, and onClick starts
 * the chosen screen. onActivityResult forwards the child's result to this screen's caller and
 * closes. When the "type" extra is "attachment", a size limit applies: the browser gets maxSize
 * from mQihuaJni.GetMaxFileSize(), and the list screen gets needFilter set to true.
 */
package com.ixvivik.qihua.components.filechoose;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseNewActivity;
import com.ixvivik.qihua.utils.MLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FileChooserManageActivity extends BaseNewActivity implements OnClickListener
{
    private View sdcardView;
    private View selfView;
    /**
     * The same request code is used for every launch, and onActivityResult does not check it, so
     * all children's results are handled the same way.
     */
    private final int requestCode = 1;
    private String sdcardPath;
    private String internalPath;
    /**
     * Only the value "attachment" changes behaviour; null or any other value means no size limit.
     */
    private String  fileType = null;
    @Override
    public void initViewFromXML()
    {
        setContentView(R.layout.activity_docomentselec);
        sdcardView = findViewById(R.id.view_sdcard);
        selfView = findViewById(R.id.view_self);
    }

    @Override
    public void initData()
    {
        fileType = getIntent().getStringExtra("type");
        boolean flag = false;
        try
        {
            StorageManager mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is hidden, so it is called through reflection
            Method mGetVolumePaths = mStorageManager.getClass().getMethod("getVolumePaths");
            // The method is called with no arguments and its result is cast to String[]; if the
            // method is missing or the call fails, the exception is caught and flag stays false,
            // so the fallback below runs.
            String[] paths = (String[]) mGetVolumePaths.invoke(mStorageManager, new Object[]{});
            List<String> resultPaths = new ArrayList<String>();
            for (int i = 0; i < paths.length; i++)
            {
                // Unreadable volumes are dropped before indexes are taken, e.g. for paths [a, b
                // (unreadable), c] internalPath is a and sdcardPath is c.
                if (new File(paths[i]).canRead())
                {
                    resultPaths.add(paths[i]);
                }
            }

            // The first readable path is treated as internal storage and the second as the SD
            // card; any third or later path is ignored, and with one path sdcardPath stays null.
            if (resultPaths.size() > 0)
            {
                flag = true;
                internalPath = resultPaths.get(0);
                if (resultPaths.size() > 1)
                {
                    sdcardPath = resultPaths.get(1);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // In the fallback both paths point at the same external storage directory; internalPath is
        // set even when storage is not mounted, while sdcardPath is set only when it is mounted.
        if (!flag)
        {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                sdcardPath = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
            }
            internalPath = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
        }
    }

    @Override
    public void fillView()
    {

        // INVISIBLE hides the SD card row but keeps its space in the layout, unlike GONE.
        if (sdcardPath != null)
        {
            sdcardView.setVisibility(View.VISIBLE);
        } else
        {
            sdcardView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initListener()
    {
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.view_self).setOnClickListener(this);
        findViewById(R.id.view_sdcard).setOnClickListener(this);
        findViewById(R.id.view_doc).setOnClickListener(this);
        findViewById(R.id.view_ppt).setOnClickListener(this);
        findViewById(R.id.view_xls).setOnClickListener(this);
        findViewById(R.id.view_pdf).setOnClickListener(this);
        findViewById(R.id.view_txt).setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.view_sdcard:
            {
                Intent inttent = new Intent(FileChooserManageActivity.this, FileChooserActivity.class);
                inttent.putExtra("path", sdcardPath);
                // maxSize is 0 unless the screen was opened in attachment mode.
                if(fileType != null && fileType.equals("attachment"))
                {
                	inttent.putExtra("maxSize", mQihuaJni.GetMaxFileSize());
                }else
                {
                	inttent.putExtra("maxSize", 0);
                }
                inttent.putExtra("titleName", "存储卡");
                startActivityForResult(inttent, requestCode);
                break;
            }
            case R.id.view_self:
            {
                Intent inttent = new Intent(FileChooserManageActivity.this, FileChooserActivity.class);
                inttent.putExtra("path", internalPath);
                if(fileType != null && fileType.equals("attachment"))
                {
                	inttent.putExtra("maxSize", mQihuaJni.GetMaxFileSize());
                }else
                {
                	inttent.putExtra("maxSize", 0);
                }
                inttent.putExtra("titleName", "手机存储");
                startActivityForResult(inttent, requestCode);
                break;
            }
            case R.id.view_doc:
            {
                Intent inttent = new Intent(FileChooserManageActivity.this, FileListActivity.class);
                inttent.putExtra("titleName", "DOC");
                inttent.putExtra("type", 1);
                // FileListActivity exposes this flag through isNeedFilter(), and
                // FileDocomentFragment checks the file size on tap only when it is true. The
                // "type" value 1 to 5 picks the starting tab, with 1 opening DOC.
                boolean needFilter = fileType != null && fileType.equals("attachment")?true:false;
                inttent.putExtra("needFilter",needFilter);
                startActivityForResult(inttent, requestCode);
                break;
            }
            case R.id.view_ppt:
            {
            	 Intent inttent = new Intent(FileChooserManageActivity.this, FileListActivity.class);
            	 inttent.putExtra("titleName", "PPT");
                 boolean needFilter = fileType != null && fileType.equals("attachment")?true:false;
                 inttent.putExtra("needFilter",needFilter);
                 inttent.putExtra("type", 2);
                 startActivityForResult(inttent, requestCode);
            	break;
            }
            case R.id.view_xls:
            {
            	Intent inttent = new Intent(FileChooserManageActivity.this, FileListActivity.class);
            	inttent.putExtra("titleName", "XLS");
                boolean needFilter = fileType != null && fileType.equals("attachment")?true:false;
                inttent.putExtra("needFilter",needFilter);
           	 	inttent.putExtra("type", 3);
                startActivityForResult(inttent, requestCode);
            	break;
            }
            case R.id.view_pdf:
            {
            	Intent inttent = new Intent(FileChooserManageActivity.this, FileListActivity.class);
            	inttent.putExtra("titleName", "PDF");
                boolean needFilter = fileType != null && fileType.equals("attachment")?true:false;
                inttent.putExtra("needFilter",needFilter);
           	 	inttent.putExtra("type", 4);
                startActivityForResult(inttent, requestCode);
            	break;
            }
            case R.id.view_txt:
            {
            	Intent inttent = new Intent(FileChooserManageActivity.this, FileListActivity.class);
            	inttent.putExtra("titleName", "TXT");
                boolean needFilter = fileType != null && fileType.equals("attachment")?true:false;
                inttent.putExtra("needFilter",needFilter);
           	 	inttent.putExtra("type", 5);
                startActivityForResult(inttent, requestCode);
            	break;
            }
            default:
                break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        MLog.i("aaa","age0="+requestCode);
        MLog.i("aaa","age1="+resultCode);
        MLog.i("aaa","age2="+data);
        // Only RESULT_OK or 10010, the code FileDocomentFragment sets, with non-null data is
        // forwarded; any other outcome, such as returning without a result, leaves this screen
        // open.
        if(resultCode == RESULT_OK)
        {
            if(data != null)
            {
                MLog.i("aaa","age2="+data);
                // The child's Intent is passed on unchanged, so the caller receives the same
                // extras, such as the "file" Document from the list screen.
                setResult(RESULT_OK,data);
                finish();
            }

        }else if(resultCode == 10010)
        {
            if(data != null)
            {
                MLog.i("aaa","age2="+data);
                setResult(10010,data);
                finish();
            }

        }
	}
    
}
