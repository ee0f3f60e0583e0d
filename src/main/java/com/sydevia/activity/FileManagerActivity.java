/*
 * Lets the user browse folders, starting from the "cur_path" extra or else the external storage
 * root, and returns the chosen path as "save_path" with RESULT_OK. FileAdapter does the
 * navigation: onNext on an item click and onPre on back each return the new current path, which is
 * shown in mFilePath. When a "file_suffix" extra is given, OK is enabled only for a path that ends
 * with it and is not a directory.
 */
package com.sydevia.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.sdk.bean.StringUtils;
import com.xm.csee.R;
import com.sydevia.adapter.FileAdapter;

import java.io.File;

/**
 * 文件树
 */
public class FileManagerActivity extends ListActivity {
	private String			mCurPath	= null;
	private FileAdapter		mFileAdapter	= null;
	private TextView		mFilePath	= null;
	private Button			mBtnOk;															// 选择按钮
	private String			mFileSuffix;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_ui_lib_filemanager);
		
		mFilePath = (TextView) findViewById(R.id.xm_ui_lib_path);
		// Temporary text; initData replaces it with the real starting path.
		mFilePath.setText(""+Environment.getExternalStorageDirectory());
		mBtnOk = (Button) findViewById(R.id.xm_ui_lib_ok);
	
		initData();
		
		setListAdapter(mFileAdapter);
	}
	
	
	private void initData(){
		Intent it = getIntent();
		mCurPath = it.getStringExtra("cur_path");
		mFileSuffix = it.getStringExtra("file_suffix");
		
		if ( mCurPath == null ){
			mCurPath = ""+Environment.getExternalStorageDirectory();
		}
		// With no suffix any folder can be chosen, so OK starts enabled. With a suffix it starts
		// disabled until a matching file is reached.
		mBtnOk.setEnabled(StringUtils.isStringNULL(mFileSuffix));
		mFilePath.setText(mCurPath);
		
		mFileAdapter = new FileAdapter(this, mCurPath);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String filePath = mFileAdapter.onNext(position);
		// An empty or null path from the adapter leaves the shown path and the button state
		// unchanged.
		if (!StringUtils.isStringNULL(filePath)) {
			File file = new File(filePath);
			mFilePath.setText(filePath);

			// For example, with suffix ".bin", the file "/sdcard/a.bin" enables OK, while a folder
			// or "/sdcard/a.txt" disables it.
			if (!StringUtils.isStringNULL(mFileSuffix) && (!filePath.endsWith(mFileSuffix) || file.isDirectory())) {
				mBtnOk.setEnabled(false);
			} else {
				mBtnOk.setEnabled(true);
			}
		}
	}

	public void onBack(View v) {
		String filePath = mFileAdapter.onPre();
		if (!StringUtils.isStringNULL(filePath)) {
			File file = new File(filePath);
			mFilePath.setText(filePath);
			if (!StringUtils.isStringNULL(mFileSuffix) && (!filePath.endsWith(mFileSuffix) || file.isDirectory())) {
				mBtnOk.setEnabled(false);
			} else {
				mBtnOk.setEnabled(true);
			}
		}
	}

	/**
	 * 确认
	 * 
	 * @param v
	 */
	public void onOk(View v) {
		Intent intent = new Intent();
		// Returns the path text currently shown, which is the last path reached while browsing.
		intent.putExtra("save_path", mFilePath.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 取消
	 * 
	 * @param v
	 */
	public void onCancel(View v) {
		finish();
	}
}
