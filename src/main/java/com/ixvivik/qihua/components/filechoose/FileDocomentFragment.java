/*
 * Lists the stored documents of a single type. newInstance puts the type into the arguments,
 * initData loads the matching records through FileDbHelper.queryByType and wraps them in a
 * DocumentAdapter, and fillView attaches the adapter and shows a no-data label when the list is
 * empty. Tapping a row returns that Document to the host with result code 10010. When the host's
 * needFilter is on and AttachmentHelper reports the file as too large, a toast is shown instead.
 */
package com.ixvivik.qihua.components.filechoose;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.FileDbHelper;
import com.ixvivik.qihua.base.BaseNewFragment;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.utils.AttachmentHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class FileDocomentFragment extends BaseNewFragment{

	private ListView listView;
	private ArrayList<Document> documents = new ArrayList<Document>();
	private DocumentAdapter adapter;
	
	public static FileDocomentFragment newInstance(int type)
    {
		FileDocomentFragment fragment=new FileDocomentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_filelist, container, false);
    }
    
    @Override
    public void initViewFromXML()
    {
        listView = (ListView) getView().findViewById(R.id.lv_listview);
    }
    @Override
    public void onDestroyView()
    {
    	// The view is gone but the fragment object may remain, so the stale ListView reference is
    	// dropped.
    	listView = null;
    	super.onDestroyView();
    }
    
	@Override
    public void initData()
    {
		// Type 1 is used when there are no arguments or the "type" key is absent.
		int type = 1;
		if (getArguments() != null) {
			type = getArguments().getInt("type", 1);
		}
    	// The adapter wraps this same list, so it relies on queryByType adding results into the
    	// list passed to it.
    	new FileDbHelper(getActivity()).queryByType(documents, type);
    	adapter = new DocumentAdapter(getActivity(), documents);
    }

    @Override
    public void fillView()
    {
       listView.setAdapter(adapter);
       
       if(documents.size() == 0)
       {
    	   View nodata = getView().findViewById(R.id.tv_nodata);
    	   nodata.setVisibility(View.VISIBLE);
       }
    }

    @Override
    public void initListener()
    {
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The host is cast to FileListActivity, so this fragment works only inside that
				 // activity; the size check runs only when the host's needFilter is true.
				 boolean flag = ((FileListActivity)getActivity()).isNeedFilter()
						 && AttachmentHelper.isFileOutOfSize(mQihuaJni,documents.get(position).filePath);
				if(flag)
				{
					Toast.makeText(getActivity(), "文件不能大于" +mQihuaJni.GetMaxFileSize()+" M", Toast.LENGTH_SHORT).show();
				}else
				{
					Intent intent = new Intent();
					// The Document is cast to Serializable to go into the Intent, and the host is
					// closed so the result reaches the screen that started it.
					intent.putExtra("file", (Serializable) documents.get(position));
					getActivity().setResult(10010,intent);
					getActivity().finish();
				}
			}
		});
    }
}
