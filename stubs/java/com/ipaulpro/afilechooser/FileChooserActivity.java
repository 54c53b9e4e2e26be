package com.ipaulpro.afilechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Small working replacement for the file chooser library's activity (com.ipaulpro.afilechooser,
 * not served). Browses folders from the extra "path" down (".." goes up, not above it), titled
 * with the extra "titleName". A tapped file is returned with RESULT_OK and its file:// Uri as
 * data; a file larger than the extra "maxSize" (MiB, 0 = no limit) is refused with a toast.
 */
public class FileChooserActivity extends Activity {

	private static final String UP = "..";

	private File rootDir;
	private File currentDir;
	private long maxBytes;
	private TextView titleView;
	private ArrayAdapter<String> adapter;
	private final List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		rootDir = new File(path != null ? path : "/");
		maxBytes = intent.getIntExtra("maxSize", 0) * 1024L * 1024L;
		String title = intent.getStringExtra("titleName");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(this);
		titleView.setTextSize(18);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		titleView.setPadding(padding, padding, padding, padding);
		root.addView(titleView);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEntryClick(entries.get(position));
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
		setTitle(title);
		showDir(rootDir);
	}

	private void showDir(File dir) {
		currentDir = dir;
		String title = getIntent().getStringExtra("titleName");
		titleView.setText((title != null ? title + "  " : "") + dir.getAbsolutePath());
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (!dir.equals(rootDir) && dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			names.add(UP);
		}
		File[] files = dir.listFiles();
		List<File> list = files != null ? new ArrayList<File>(Arrays.asList(files)) : new ArrayList<File>();
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File file : list) {
			if (file.isHidden()) {
				continue;
			}
			entries.add(file);
			names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		adapter.clear();
		adapter.addAll(names);
		adapter.notifyDataSetChanged();
	}

	private void onEntryClick(File file) {
		if (file.isDirectory()) {
			showDir(file);
			return;
		}
		if (maxBytes > 0 && file.length() > maxBytes) {
			Toast.makeText(this, "文件大小不能超过" + (maxBytes / 1024 / 1024) + "M", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.setData(Uri.fromFile(file));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
			showDir(currentDir.getParentFile());
		} else {
			super.onBackPressed();
		}
	}
}
