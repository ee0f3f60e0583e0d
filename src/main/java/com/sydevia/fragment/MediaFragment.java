/*
 * Shows the locally saved photos and videos in two swipeable list tabs and lets the user open,
 * select, share or delete them. Each tab has a LocalMedia task that scans one directory in the
 * background, keeps files with matching suffixes and feeds them into an XImagesListAdapter. The
 * rows of both adapters are built and handled by the one shared LocalFileImages. Only the visible
 * tab's adapter has its load thread running; switching tabs or hiding the fragment stops one and
 * starts the other. Edit mode is held in mShowCheck together with the bottom menu's visibility,
 * and the host activity is cast to MainActivity to hide its bottom bar while editing.
 */
package com.sydevia.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseFragment;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.tencent.open.utils.Global;
import com.ui.base.APP;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XImages.IImagesAdapter;
import com.ui.controls.XImages.IOnFileThumbnail;
import com.ui.controls.XImages.XImagesItemData;
import com.ui.controls.XImages.XImagesListAdapter;
import com.ui.controls.XTabBar;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.activity.LocalVideoActivity;
import com.sydevia.entity.ItemData;
import com.sydevia.manager.MediaManager;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;

import java.io.File;
import java.util.List;

public class MediaFragment extends BaseFragment implements XTabBar.OnTabBarClickListener, XTitleBar.OnRightClickListener, ButtonCheck.OnButtonClickListener, IOnFileThumbnail {
    private RelativeLayout mBottomMenu;
    private ButtonCheck mBcDelete, mBcCancle, mBcSelect, mShare;

    private MediaManager mMediaManeger;
    private XTitleBar mTitleBar;

    /**
     * Index 0 is the picture tab and index 1 the video tab. Slot 1 stays null until the video tab
     * is first chosen, so code that touches it checks for null or goes through mShowIndex.
     */
    LocalMedia[] mLM = new LocalMedia[2];

    /**
     * Index of the tab on screen, and the mLM slot that every edit-menu action works on.
     */
    int mShowIndex = 0;
    /**
     * True while in selection mode. OnShow reads it so that rows drawn later while scrolling show
     * or hide their check box the same way as rows already on screen.
     */
    boolean mShowCheck = false;
    private FileUpdate mFileUpdate;

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media, container, false);

        XTabBar tb = (XTabBar) v.findViewById(R.id.xTabBar1);
        tb.setOnTabBarClickListener(this);
        mTitleBar = (XTitleBar) v.findViewById(R.id.media_title);
        mTitleBar.setRightIvClick(this);
        mBottomMenu = (RelativeLayout) v.findViewById(R.id.media_edit_bottom);
        mBcDelete = (ButtonCheck) v.findViewById(R.id.edit_delete);
        mBcCancle = (ButtonCheck) v.findViewById(R.id.edit_cancle);
        mBcSelect = (ButtonCheck) v.findViewById(R.id.edit_select);
        mShare = (ButtonCheck) v.findViewById(R.id.edit_share);
        mBcDelete.setOnButtonClick(this);
        mBcCancle.setOnButtonClick(this);
        mBcSelect.setOnButtonClick(this);
        mShare.setOnButtonClick(this);
        mMediaManeger = new MediaManager();
        // Must exist before the picture LocalMedia below is built, because the LocalMedia
        // constructor hands this row handler to its adapter.
        mLocalFileImages = new LocalFileImages();
        mPictureList = (ListView) v.findViewById(R.id.lvPicture);
        mVideoList = (ListView) v.findViewById(R.id.lvRecord);
        mVF = (ViewFlipper) v.findViewById(R.id.viewflipper);

        mFileUpdate = FileUpdate.getInstance();
        // These listeners are cleared again in onDestroy.
        mFileUpdate.setOnImageUpdateListener(onImageUpdateLs);
        mFileUpdate.setOnVideoUpdateListener(onVideoUpdateLs);

        // The picture tab starts loading at once. The type string is split on '&' in
        // doInBackground, so names ending in "jpg" or "fyuv" are listed. The video tab is created
        // only on its first selection.
        mLM[0] = new LocalMedia(mPictureList, MyApplication.PATH_PHOTO, "jpg&fyuv");
        mLM[0].execute();
        mLM[1] = null;

        // Makes this fragment the thumbnail source for list adapters, so row thumbnails come from
        // Thumbnail below.
        XImagesListAdapter.SetOnFileTypeThumbnail(this);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    ListView mPictureList;
    ListView mVideoList;
    LocalFileImages mLocalFileImages;

    ViewFlipper mVF;

    @Override
    public void onTabBarClickClick(XTabBar tabBar, int nIndex, String text) {

        // Tapping the tab already shown does nothing.
        if (mShowIndex == nIndex)
            return;

        if (1 == nIndex && mLM[1] == null) {
            mLM[1] = new LocalMedia(mVideoList, MyApplication.PATH_VIDEO, "mp4&fvideo&fyuv");
            mLM[1].execute();
        }

        // Edit mode is left first so the old tab's selection is cleared before its loader stops.
        if (mBottomMenu.getVisibility() == View.VISIBLE)
            onBtnComplete();

        if (null != mLM[mShowIndex])
            mLM[mShowIndex].mLAT.StopLoadThread();
        // The slot is never null here, because index 0 is filled in MyOnCreate and index 1 is
        // filled just above on its first use.
        mLM[nIndex].mLAT.StartLoadThread();

        mShowIndex = nIndex;

        // Going to index 0 slides in from the right and any other index slides in from the left.
        Animation rInAnim = AnimationUtils.loadAnimation(getActivity(),
                nIndex == 0 ? com.ui.libs.R.anim.push_right_in : com.ui.libs.R.anim.push_left_in);
        Animation rOutAnim = AnimationUtils.loadAnimation(getActivity(),
                nIndex == 0 ? com.ui.libs.R.anim.push_right_out : com.ui.libs.R.anim.push_left_out);

        // 添加动画
        mVF.setInAnimation(rInAnim);
        mVF.setOutAnimation(rOutAnim);
        mVF.setDisplayedChild(nIndex);
    }

    /**
     * Returns true when the back press was used to leave edit mode, and false so the host handles
     * it otherwise.
     */
    public boolean onBackPressed() {
        if (mBottomMenu.getVisibility() == View.VISIBLE) {
            mBottomMenu.setVisibility(View.GONE);
            onBtnComplete();
            return true;
        }
        return false;
    }


    /**
     * Only the row views currently shown by GetShowItems are changed. Rows built later take their
     * state from mShowCheck in OnShow. When clearing, every item's mChecked is reset too, so a
     * later redraw shows no old checks.
     */
    void SetSelectedState(boolean bSelected) {
        View[] items = mLM[mShowIndex].mLAT.GetShowItems();
        for (int i = 0; i < items.length; i++) {
            ButtonCheck bc = (ButtonCheck) items[i].findViewById(R.id.bcSelected);
            bc.setVisibility(bSelected ? View.VISIBLE :
                    View.INVISIBLE);
            if (!bSelected)
                bc.setBtnValue(0);
        }
        if (!bSelected) {
            List<XImagesItemData> datas = mLM[mShowIndex].mLAT.GetItemsData();
            for (int i = 0; i < datas.size(); i++) {
                XImagesItemData item = datas.get(i);
                // Expects each item's user object to be the ItemData supplied in AddFile.
                ItemData data = (ItemData) item.mUserObj;
                data.mChecked = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops both loaders and detaches from the FileUpdate singleton so it no longer calls into
        // this destroyed fragment.
        for (int i = 0; i < mLM.length; i++) {
            if (mLM[i] != null) {
                mLM[i].mLAT.StopLoadThread();
            }
        }
        if (mFileUpdate != null) {
            mFileUpdate.setOnImageUpdateListener(null);
            mFileUpdate.setOnVideoUpdateListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, pauses the visible tab's loader. When shown again, restarts it and calls
        // onShow, which refreshes the list only if files were added since the last refresh.
        if (null != mLM[mShowIndex] && mLM[mShowIndex].mLAT != null) {
            if (hidden) {
                mLM[mShowIndex].mLAT.StopLoadThread();
            } else {
                mLM[mShowIndex].mLAT.StartLoadThread();
                mLM[mShowIndex].onShow();
            }
        }
    }

    /**
     * One scanning task per tab. bChanged is set whenever items are added and marks the adapter as
     * newer than its last Update. The task result is not used.
     */
    class LocalMedia extends AsyncTask<Void, Integer, Integer> {
        boolean bChanged = true;
        boolean bInited = true;

        ListView mLV;
        String mDir;
        String mType;
        XImagesListAdapter mLAT;

        public LocalMedia(ListView lv, String dir, String type) {
            mLV = lv;
            mDir = dir;
            mType = type;

            // The adapter is created and attached here in the constructor, so a LocalMedia must be
            // built on the UI thread.
            mLAT = new XImagesListAdapter(getActivity(), mLV, mLocalFileImages);

            // 默认图
            mLAT.SetDefBitmap(R.drawable.pic_bg);

            mLV.setAdapter(mLAT);
        }

        @Override
        protected void onPreExecute() {
            // Paired with DismissWait in onPostExecute, so the wait indicator stays up for the
            // whole scan.
            APP.ShowWait();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // 更新文件明,不判断更新刷新
            mLAT.Update();

            APP.DismissWait();
        }

        /**
         * Called from doInBackground and from the FileUpdate callbacks. getTitle fills the
         * six-slot times array, and an empty title skips the file. OnShow later formats slots 3 to
         * 5 of that array as the row's time.
         */
        void AddFile(String path) {
            bChanged = true;
            int[] times = new int[6];
            String title = mMediaManeger.getTitle(path, times);
            if (!title.equals("")) {
                ItemData data = new ItemData();
                data.mPath = path;
                data.mChecked = false;
                mLAT.AddItem(path, times, data);
            }
        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            SystemClock.sleep(500);
            bChanged = true;
            // With query empty, every file name passes the name check below.
            String query = "";
            File baseFile = new File(mDir);
            if (baseFile != null && baseFile.exists()) {
                File[] file = baseFile.listFiles();
                if (file != null) {

                    // Walks the listing from last to first, so items are added in the reverse of
                    // the order listFiles returned.
                    for (int i = file.length - 1; i > -1; i--) {
                        String path = file[i].getPath();
                        if (file[i].isFile()) {
                            if (query.equals("") || file[i].getName().contains(query)) {
                                // Matching is a plain endsWith with no dot. For example, "a.jpg"
                                // matches the type "jpg". The break keeps a file from being added
                                // twice when more than one suffix matches.
                                if (mType.contains("&")) {
                                    // 分解
                                    String[] types = mType.split("&");
                                    for (String type : types) {
                                        if (path.endsWith(type)) {
                                            AddFile(path);
                                            break;
                                        }
                                    }
                                } else {
                                    if (path.endsWith(mType)) {
                                        AddFile(path);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Refreshes the list only when items were added since the last refresh, then clears the
         * flag.
         */
        public void onShow() {
            if (bChanged) {
                mLAT.Update();
                bChanged = false;
            }
        }
    }

    /**
     * Shared by both tab adapters. It builds each row, binds its data and handles taps. The row
     * view, its check box and its image view all carry the row's ItemData as a tag, and the image
     * view also holds its check box under the R.id.bcSelected key so tap handlers can update it.
     */
    class LocalFileImages implements IImagesAdapter, ButtonCheck.OnButtonClickListener,
            View.OnClickListener, View.OnLongClickListener {
        @Override
        public View NewView(Context context) {
            View root = LayoutInflater.from(context).inflate(
                    R.layout.item_image, null);
            ButtonCheck bc = (ButtonCheck) root.findViewById(R.id.bcSelected);
            bc.setOnButtonClick(this);

            ImageView iv = (ImageView) root.findViewById(R.id.imageView1);
            iv.setOnClickListener(this);
            iv.setOnLongClickListener(this);

            return root;
        }

        @Override
        public ImageView GetImageView(View v) {
            ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
            return iv;
        }

        @Override
        public void OnShow(View v, Object obj) {
            ButtonCheck bc = (ButtonCheck) v.findViewById(R.id.bcSelected);

            ItemData data = (ItemData) obj;
            bc.setBtnValue(data.mChecked ? 1 : 0);
            bc.setVisibility(mShowCheck ? View.VISIBLE : View.INVISIBLE);

            bc.setTag(obj);

            int times[] = new int[6];
            mMediaManeger.getTitle(data.mPath, times);
            TextView tv = (TextView) v.findViewById(R.id.tvContext);
            String time = String.format("%02d:%02d:%02d", times[3],
                    times[4], times[5]);
            tv.setText(time);

            v.setTag(obj);

            int bView = View.INVISIBLE;
            ImageView ivPlay = (ImageView) v
                    .findViewById(R.id.imageViewPlay);
            if (data.mPath.endsWith(".mp4")
                    || data.mPath.endsWith(".fyuv")
                    || data.mPath.endsWith(".fvideo")) {
                bView = View.VISIBLE;
            } else if (data.mPath.endsWith(".jpg")) {
                if (null != FunSDK.JPGHead_Read_Exif(data.mPath))
                    bView = View.VISIBLE;
            }

            ImageView coverView = (ImageView) v
                    .findViewById(R.id.fish_eye_cover);
            SDK_FishEyeFrame stuFrame = FunSDK.JPGHead_Read_Exif(data.mPath);
            if (null != stuFrame) {
                // The fish-eye cover is shown only when the EXIF frame is an SDK_FishEyeFrameSW.
                // Any other frame, or no frame, hides it.
                if (stuFrame instanceof SDK_FishEyeFrameSW) {
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    coverView.setVisibility(View.GONE);
                }

            } else {
                coverView.setVisibility(View.GONE);
            }

            ivPlay.setVisibility(bView);

            ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
            iv.setTag(obj);
            iv.setTag(R.id.bcSelected, bc);

        }

        @Override
        public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
            ItemData data = (ItemData) bc.getTag();
            // 改变选中状态
            data.mChecked = !data.mChecked;
            return true;
        }

        @Override
        public void onClick(View v) {
            ItemData data = (ItemData) v.getTag();
            if (null != data) {

                if (mShowCheck) {
                    data.mChecked = !data.mChecked;
                    ButtonCheck bc = (ButtonCheck) v.getTag(R.id.bcSelected);
                    bc.setBtnValue(data.mChecked ? 1 : 0);
                } else {
                    if (data.mPath.endsWith(".mp4")) {

                        if (FunSDK.MediaGetDecParam(data.mPath) == null) {

                            Intent intent = new Intent("android.intent.action.VIEW");
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) { // 适配android7.0
                                uri = FileProvider.getUriForFile(getContext(), Global.getPackageName() + ".fileProvider", new File(data.mPath));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.parse("file://" + data.mPath);
                            }
                            intent.setDataAndType(uri, "video/mp4");
                            startActivity(intent);

                        } else {
                            if (FileUtils.isFileExists(data.mPath) > 0) { //播发本地视频文件
                                Intent intent = new Intent(getActivity(),
                                        LocalVideoActivity.class);
                                String[] files = new String[1];
                                files[0] = data.mPath;
                                // LocalVideoActivity receives the path as a one-element
                                // "filePaths" array.
                                intent.putExtra("filePaths", files);
                                startActivity(intent);
                            } else {
                                Toast.makeText(
                                        getActivity().getApplicationContext(),
                                        FunSDK.TS("File_Not_Exist"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (data.mPath.endsWith(".fvideo") || data.mPath.endsWith(".fyuv")) {
                        Intent intent = new Intent(getActivity(),
                                LocalVideoActivity.class);
                        String[] files = new String[1];
                        files[0] = data.mPath;
                        intent.putExtra("filePaths", files);
                        startActivity(intent);

                    } else if (data.mPath.endsWith(".jpg")){
                        if (null != FunSDK.JPGHead_Read_Exif(data.mPath)) { //带鱼眼信息的jpg
                            Intent intent = new Intent(getActivity(),
                                    LocalVideoActivity.class);
                            String[] files = new String[1];
                            files[0] = data.mPath;
                            intent.putExtra("filePaths", files);
                            startActivity(intent);
                        } else { //普通jpg格式图片
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) { // 适配android7.0
                                uri = FileProvider.getUriForFile(getContext(), Global.getPackageName() + ".fileProvider", new File(data.mPath));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.parse("file://" + data.mPath);
                            }
                            intent.setDataAndType(uri, "image/*");
                            startActivity(intent);
                        }
                    }

                }
            }
        }

        @Override
        public boolean onLongClick(View v) {

            if (!mShowCheck) {
                ItemData data = (ItemData) v.getTag();
                data.mChecked = true;
                ButtonCheck bc = (ButtonCheck) v.getTag(R.id.bcSelected);
                bc.setBtnValue(data.mChecked ? 1 : 0);
            }
            mShowCheck = !mShowCheck;
            SetSelectedState(mShowCheck);
            mBottomMenu.setVisibility(mShowCheck ? View.VISIBLE : View.GONE);
            if (mShowCheck) {
                ((MainActivity) mActivity)
                        .onHideBottom();
            } else {
                ((MainActivity) mActivity)
                        .onShowBottom();
            }
            return true;
        }
    }

    /**
     * The title bar's right button toggles edit mode, using the bottom menu's visibility as the
     * current state. Leaving edit mode also resets the select-all toggle.
     */
    @Override
    public void onRightClick() {
        if (mBottomMenu.getVisibility() == View.GONE) {
            mBottomMenu.setVisibility(View.VISIBLE);
            mShowCheck = true;
            MainActivity m = (MainActivity) mActivity;
            m.onHideBottom();
            mMediaManeger.SetEdit(mLM[mShowIndex].mLAT, mShowCheck);
        } else {
            MainActivity m = (MainActivity) mActivity;
            m.onShowBottom();

            mBottomMenu.setVisibility(View.GONE);
            mMediaManeger.SetCancelAll(mLM[mShowIndex].mLAT);
            mShowCheck = false;
            mIsSelectedAll = false;
        }
    }

    /**
     * Shared way out of edit mode. Resetting mIsSelectedAll makes the next select-all press select
     * rather than clear.
     */
    private void onBtnComplete() {
        mShowCheck = false;
        MainActivity m = (MainActivity) mActivity;
        m.onShowBottom();

        mBottomMenu.setVisibility(View.GONE);
        mMediaManeger.SetCancelAll(mLM[mShowIndex].mLAT);
        mIsSelectedAll = false;
    }

    /**
     * Toggled by the select button: the first press selects all items and the next clears them.
     */
    private boolean mIsSelectedAll = false;

    /**
     * Share and delete always leave edit mode afterwards. Delete refreshes the list only when
     * SetDelete reports that checked items were removed, and shows a message otherwise. Every case
     * returns false.
     */
    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
        switch (bc.getId()) {
            case R.id.edit_share: {
                mMediaManeger.SetShare(mLM[mShowIndex].mLAT, mShowIndex, mActivity);
                onBtnComplete();
            }
            break;
            case R.id.edit_cancle: {
                onBtnComplete();
            }
            break;
            case R.id.edit_select: {
                mIsSelectedAll = !mIsSelectedAll;

                mMediaManeger.SetSelectedAll(mLM[mShowIndex].mLAT, mIsSelectedAll);
            }
            break;
            case R.id.edit_delete: {
                if (mMediaManeger.SetDelete(mLM[mShowIndex].mLAT)) {
                    // 更新显示
                    mLM[mShowIndex].mLAT.Update();
                } else {
                    Toast.makeText(getContext(), FunSDK.TS("delete_failed_no_item_checked"), Toast.LENGTH_LONG).show();
                }
                mMediaManeger.setIsDelete(false);
                onBtnComplete();
            }
            break;
        }

        return false;
    }

    /**
     * Appends newly saved pictures to the picture tab. The channel id is not used.
     */
    private FileUpdate.OnImageUpdateListener onImageUpdateLs = new FileUpdate.OnImageUpdateListener() {

        @Override
        public void onImageUpdate(int channelId, String path) {
            if (null != mLM[0])
                mLM[0].AddFile(path);
        }
    };

    /**
     * Appends new videos only once the video tab exists. Videos saved before that are picked up by
     * that tab's first directory scan.
     */
    private FileUpdate.OnVideoUpdateListener onVideoUpdateLs = new FileUpdate.OnVideoUpdateListener() {

        @Override
        public void onVideoUpdate(int channelId, String path) {
            if (null != mLM[1])
                mLM[1].AddFile(path);
        }
    };

    @Override
    public String Thumbnail(String srcfile) {
        File tempFile = new File(srcfile.trim());
        //先将文件的名字拿出来
        int i = tempFile.getName().lastIndexOf(".");
        String srcName = tempFile.getName().substring(0, i);

        String strOutFileName = XUtils.getAndroidPath(getContext()) + File.separator + srcName + ".jpg";
        System.out.println("AAAA:" + strOutFileName);
        int nRet = FunSDK.GetMediaThumbnail(srcfile, strOutFileName);
        Log.d("ccy", "scrf = " + srcfile + "\n outf=" + strOutFileName);
        return nRet == 0 ? strOutFileName : "";
    }

}
