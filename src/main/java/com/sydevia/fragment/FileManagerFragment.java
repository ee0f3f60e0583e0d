/*
 * A file browser shown as a list, backed by FileAdapter. It starts at the "cur_path" argument, or
 * at the external storage root when that is absent. List taps move forward through the adapter's
 * onNext and the back button moves up through onPre. Each move updates the path label and
 * re-decides whether OK is enabled. When a suffix is given, OK is enabled only on a non-directory
 * path ending with it. OK sends the label's text to the host's ChoiceFileCallBack and then closes
 * the screen through onBackPressed.
 */
package com.sydevia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.sdk.bean.StringUtils;
import com.xm.csee.R;
import com.sydevia.adapter.FileAdapter;

import java.io.File;

/**
 * 文件管理器
 */
public class FileManagerFragment extends ListFragment implements View.OnClickListener {

	/** 路径 */
	private String mCurPath = null;
	/** 文件后缀 */
	private String mFileSuffix;
	private FileAdapter mFileAdapter = null;
	private TextView mFilePath = null;
	private Button mBtnOk;

	/**
	 * Both values travel as arguments and are read in initData. A null path falls back to external
	 * storage, and a null suffix turns off filtering.
	 */
	public static FileManagerFragment newInstance(String path, String fileSuffix) {
		Bundle bundle = new Bundle();
		bundle.putString("cur_path", path);
		bundle.putString("file_suffix", fileSuffix);
		FileManagerFragment fileManagerFragment = new FileManagerFragment();
		fileManagerFragment.setArguments(bundle);
		return fileManagerFragment;
	}

	/**
	 * The host activity implements this to receive the chosen path; it is picked up in onAttach.
	 */
	public interface ChoiceFileCallBack {
		public void result(String path);
	}

	private ChoiceFileCallBack mChoiceFileCallBack;

	@Override
	public void onAttach(Context context) {
		// A host that does not implement the callback is not an error; OK then just closes the
		// browser without reporting.
		if (context instanceof ChoiceFileCallBack) {
			mChoiceFileCallBack = (ChoiceFileCallBack) context;
		}
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.xm_ui_lib_filemanager, null);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Returning true consumes every touch that reaches the root, so taps do not pass through
		// to views lying behind this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mFilePath = (TextView) view.findViewById(R.id.xm_ui_lib_path);
		mFilePath.setText(Environment.getExternalStorageDirectory() + "");

		mBtnOk = (Button) view.findViewById(R.id.xm_ui_lib_ok);
		mBtnOk.setOnClickListener(this);
		view.findViewById(R.id.xm_ui_lib_back).setOnClickListener(this);
		view.findViewById(R.id.xm_ui_lib_cancel).setOnClickListener(this);
		// initData reads mBtnOk and mFilePath, so it must run after they are found. It also
		// creates mFileAdapter, so it must run before setListAdapter.
		initData();
		setListAdapter(mFileAdapter);
	}

	private void initData() {
		Bundle bundle = getArguments();
		mCurPath = bundle.getString("cur_path");
		mFileSuffix = bundle.getString("file_suffix");
		if (mCurPath == null)
			mCurPath = Environment.getExternalStorageDirectory() + "";
		// With no suffix, OK starts enabled and any location may be confirmed. With a suffix, OK
		// stays disabled until a matching file is reached.
		mBtnOk.setEnabled(StringUtils.isStringNULL(mFileSuffix));
		mFilePath.setText(mCurPath);
		mFileAdapter = new FileAdapter(getActivity(), mCurPath);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// An empty or null result means the adapter did not move, so the label and the OK state
		// are left as they were.
		String path = mFileAdapter.onNext(position);
		if (StringUtils.isStringNULL(path))
			return;
		File file =new File(path);
		mFilePath.setText(path);
		// Example with suffix ".bin": "/sdcard/a.bin" as a file enables OK, while "/sdcard/fw" or
		// a directory named "x.bin" disables it. Without a suffix every path enables it.
		if (!StringUtils.isStringNULL(mFileSuffix) && (!path.endsWith(mFileSuffix)||file.isDirectory()))
			mBtnOk.setEnabled(false);
		else
			mBtnOk.setEnabled(true);
	}

	public void onBack(View view) {
		String filePath = mFileAdapter.onPre();
		if (StringUtils.isStringNULL(filePath))
			return;
		File file =new File(filePath);

		mFilePath.setText(filePath);
		// Uses the same rule as onListItemClick, applied to the parent path returned by onPre.
		if (!StringUtils.isStringNULL(mFileSuffix) && (!filePath.endsWith(mFileSuffix)||file.isDirectory()))
			mBtnOk.setEnabled(false);
		else
			mBtnOk.setEnabled(true);
	}

	public void onOk(View view) {
		if (mChoiceFileCallBack != null)
			mChoiceFileCallBack.result(mFilePath.getText().toString());
		onCancel(view);
	}

	public void onCancel(View view) {
		// Closing goes through the activity's back handling, so whatever the host does on back
		// also removes this screen.
		getActivity().onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.xm_ui_lib_ok:
			onOk(view);
			break;
		case R.id.xm_ui_lib_back:
			onBack(view);
			break;
		case R.id.xm_ui_lib_cancel:
			onCancel(view);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the reference to the host activity so it is not held after the fragment is
		// destroyed.
		mChoiceFileCallBack = null;
	}
}
