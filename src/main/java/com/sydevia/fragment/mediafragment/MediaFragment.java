/*
 * Shows locally saved photos and recordings in a two-page pager, each page a four-column grid
 * backed by its own MediaRecyclerAdapter, and lets the user open, delete or share them. On
 * creation the views are built, then initData lists both media folders on an IO thread, zips the
 * two results and fills both adapters on the main thread while a wait dialog is shown; afterwards
 * the FileUpdate singleton pushes single new files into the matching list. Taps open an item by
 * its suffix, either in LocalVideoActivity or in a system viewer, and a long press or the title
 * bar's right icon enters edit mode on the current page's adapter. Edit mode shows a bottom menu
 * with delete, cancel, select-all and share buttons, hides the host activity's bottom bar, and is
 * left after each action or when the user swipes to the other page.
 */
package com.sydevia.fragment.mediafragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseFragment;
import com.mobile.main.MyApplication;
import com.tencent.open.utils.Global;
import com.ui.base.APP;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.activity.LocalVideoActivity;
import com.sydevia.fragment.mediafragment.timeheaderrecycler.ItemBean;
import com.sydevia.fragment.mediafragment.timeheaderrecycler.MediaItemBean;
import com.sydevia.fragment.mediafragment.timeheaderrecycler.MediaRecyclerAdapter;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.IndicatorView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the edit menu buttons and the title bar's right icon; the pager's
 * current page decides which of the two adapters every edit action targets.
 */
public class MediaFragment extends BaseFragment implements ButtonCheck.OnButtonClickListener, XTitleBar.OnRightClickListener{

    private XTitleBar titleBar;
    private IndicatorView indicatorView;
    private ViewPager viewPager;
    private RelativeLayout mBottomMenu;
    private ButtonCheck mBcDelete;
    private ButtonCheck mBcCancle;
    private ButtonCheck mBcSelect;
    private ButtonCheck mShare;

    /**
     * Page 0 adapter fed from the photo folder and page 1 adapter fed from the video folder; both
     * share onItemListener, so the listener resolves the adapter through the pager's current page.
     */
    private MediaRecyclerAdapter pictureListApt;
    private MediaRecyclerAdapter  recordListApt;
    private RecyclerView pictureList;
    private RecyclerView recordList;

    private View rootView;

    /**
     * Reset to true each time edit mode is entered and flipped on every select press, so the first
     * press checks all items and the next unchecks them.
     */
    private boolean needCheckAll = true;//标记当前是全选还是全不选
    /**
     * Shared FileUpdate instance whose listeners are set in initData and cleared in onDestroy.
     */
    private FileUpdate mFileUpdate;

    /**
     * Shared by both adapters; taps only act outside edit mode, while a long press switches
     * editing on the page currently shown.
     */
    private MediaRecyclerAdapter.OnMediaItemClickListener onItemListener = new MediaRecyclerAdapter.OnMediaItemClickListener() {
        /**
         * adapter的点击事件回调
         */
        @Override
        public void onClick(View view, ItemBean itemBean, int position, boolean isEditing) {
            if (!isEditing) { //只有在非编辑模式下才有效
                String path = itemBean.getPath();

                // Routing is by suffix alone: mp4 files are probed first, fvideo and fyuv always
                // go to LocalVideoActivity, jpg files are probed for EXIF data, and any other
                // suffix does nothing.
                if (path.endsWith(".mp4")) {
                    // A null result from MediaGetDecParam sends the file to whichever installed
                    // app handles video/mp4 instead of the in-app player.
                    if(FunSDK.MediaGetDecParam(path)==null) {
                        //无法解码的mp4交给系统播放器打开
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(getContext(), Global.getPackageName()+".fileProvider",new File(path));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }else{
                            uri = Uri.parse("file://" + path);
                        }
                        intent.setDataAndType(uri, "video/mp4");
                        startActivity(intent);

                    } else {
                        // The in-app player starts only when FileUtils.isFileExists returns a
                        // positive value; otherwise a localized not-found toast is shown.
                        if(FileUtils.isFileExists(path)>0) {
                            Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                            intent.putExtra("filePaths", new String[]{path});
                            startActivity(intent);
                        }else{
                            Toast.makeText(getActivity().getApplicationContext(), FunSDK.TS("File_Not_Exist"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if(path.endsWith(".fvideo") || path.endsWith(".fyuv")){
                    Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                    intent.putExtra("filePaths", new String[]{path});
                    startActivity(intent);
                }else if(path.endsWith(".jpg")) {
                    // A jpg with no EXIF frame from JPGHead_Read_Exif is treated as an ordinary
                    // picture for the system image viewer; one with a frame goes to
                    // LocalVideoActivity, matching createItemBean marking such jpgs as playable.
                    if(FunSDK.JPGHead_Read_Exif(path)==null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {//适配Android 7.0系统,android7.0以上会出现错误
                            uri = FileProvider.getUriForFile(getContext(), Global.getPackageName()+".fileProvider",new File(path));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }else{
                            uri = Uri.parse("file://" + path);
                        }
                        intent.setDataAndType(uri, "image/*");
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), LocalVideoActivity.class);
                        intent.putExtra("filePaths", new String[]{path});
                        startActivity(intent);
                    }
                }

            }
        }
        /**
         * adapter的长按事件回调
         */
        @Override
        public void onLongClick(View view, ItemBean itemBean, int position, boolean isEditing) {
            // Flips the mode using the isEditing value the adapter reports, then marks the pressed
            // item checked and redraws only that position so its check shows at once.
            toggleEditMode(getCurrentListAdapter(), !isEditing);
            ((MediaItemBean)itemBean).checked = true;
            getCurrentListAdapter().notifyItemChanged(position);
        }
    };

    /**
     * initView must run before initData, because the load callbacks and FileUpdate listeners write
     * into the adapters and lists that initView creates.
     */
    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_media_main, container, false);
        initView(rootView);
        initData();
        return rootView;
    }

    /**
     * Every ButtonCheck reports to onButtonClick and the title bar's right icon to onRightClick;
     * initViewPager runs last because it needs viewPager and indicatorView already found.
     */
    private void initView(View rootView) {
        titleBar = (XTitleBar) rootView.findViewById(R.id.media_title);
        indicatorView = (IndicatorView) rootView.findViewById(R.id.indicator_view);
        viewPager = (ViewPager) rootView.findViewById(R.id.media_view_pager);
        mBottomMenu = (RelativeLayout) rootView.findViewById(R.id.media_edit_bottom);
        mBcDelete = (ButtonCheck) rootView.findViewById(R.id.edit_delete);
        mBcCancle = (ButtonCheck) rootView.findViewById(R.id.edit_cancle);
        mBcSelect = (ButtonCheck) rootView.findViewById(R.id.edit_select);
        mShare = (ButtonCheck) rootView.findViewById(R.id.edit_share);
        mBcDelete.setOnButtonClick(this);
        mBcCancle.setOnButtonClick(this);
        mBcSelect.setOnButtonClick(this);
        mShare.setOnButtonClick(this);

        titleBar.setRightIvClick(this);

        initViewPager();
    }

    /**
     * Builds both pages from the same recycler layout, each with a four-column grid and an
     * initially empty adapter that initData fills later.
     */
    private void initViewPager() {

        List<View> views = new ArrayList<>();

        //第一个页面的view
        View recyclerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, viewPager, false);
        pictureList = (RecyclerView) recyclerView.findViewById(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        pictureList.setLayoutManager(manager);

        pictureListApt = new MediaRecyclerAdapter(new ArrayList<>());
        pictureList.setAdapter(pictureListApt);
        pictureListApt.setOnMediaItemClickListener(onItemListener);

        views.add(recyclerView);

        //第二个页面的view
        View recordPage = LayoutInflater.from(getContext()).inflate(R.layout.fragment_media_recyc, viewPager, false);

        recordList = (RecyclerView) recordPage.findViewById(R.id.recycler_view);
        GridLayoutManager recordLayoutManager = new GridLayoutManager(getContext(), 4);
        recordList.setLayoutManager(recordLayoutManager);

        recordListApt = new MediaRecyclerAdapter(new ArrayList<>());
        recordList.setAdapter(recordListApt);
        recordListApt.setOnMediaItemClickListener(onItemListener);

        views.add(recordPage);

        viewPager.setAdapter(new SimpleViewPagerAdapter(views));
        indicatorView.setupWithViewPager(viewPager);
        // Leaves edit mode on both lists after a swipe lands on another page: lastPos is captured
        // when dragging starts, newPos when a page is selected, and the check runs once scrolling
        // is idle. Example: dragging from page 0 to page 1 gives lastPos 0 and newPos 1, so both
        // adapters exit edit mode; a drag that settles back on page 0 selects no new page, so
        // nothing changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            int lastPos, newPos;
            @Override
            public void onPageSelected(int position) {
                newPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    lastPos = viewPager.getCurrentItem();
                }
                if (state == ViewPager.SCROLL_STATE_IDLE && lastPos != newPos) {
                    if (pictureListApt.isEditMode()) {
                        toggleEditMode(pictureListApt, false);
                    }
                    if (recordListApt.isEditMode()) {
                        toggleEditMode(recordListApt, false);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Detaches both listeners from the shared FileUpdate instance so it stops calling into
        // this fragment's lists after destruction.
        if (mFileUpdate != null) {
            mFileUpdate.setOnImageUpdateListener(null);
            mFileUpdate.setOnVideoUpdateListener(null);
        }
        super.onDestroy();
    }

    private void initData() {
        mFileUpdate = FileUpdate.getInstance();
        // Each new photo path reported by FileUpdate scrolls the photo grid to position 0 and adds
        // one item built by createItemBean.
        mFileUpdate.setOnImageUpdateListener(new FileUpdate.OnImageUpdateListener() {
            @Override
            public void onImageUpdate(int type, String filePath) {
                if (pictureList != null)
                    pictureList.smoothScrollToPosition(0);

                if (pictureListApt != null)
                    pictureListApt.addItem(createItemBean(filePath));
            }
        });

        // Same handling for new videos, aimed at the record page's list and adapter.
        mFileUpdate.setOnVideoUpdateListener(new FileUpdate.OnVideoUpdateListener() {
            @Override
            public void onVideoUpdate(int type, String filePath) {

                if (recordList != null)
                    recordList.smoothScrollToPosition(0);

                if (recordListApt != null)
                    recordListApt.addItem(createItemBean(filePath));
            }
        });

        //显示等待框
        APP.ShowWait();

        // Start time for the two timing logs: one when both folders have been read, one when the
        // grids have been refreshed.
        final long t1 = System.currentTimeMillis();

        // Each source emits exactly one list, an empty one when the folder is missing or has no
        // matches, so unless listing fails zip pairs them into a single emission.
        Observable<List<ItemBean>> picData = loadDatas(MyApplication.PATH_PHOTO, "jpg", "fyuv");
        // fyuv is accepted in both folders, so such a file appears on whichever page owns the
        // folder it sits in.
        Observable<List<ItemBean>> recordData = loadDatas(MyApplication.PATH_VIDEO, "mp4", "fvideo","fyuv");

        // Both sources deliver on the main thread, so this zipper runs there and can hand the
        // lists to the adapters; the returned 1 is only a token that triggers onNext.
        Observable.zip(picData, recordData, new BiFunction<List<ItemBean>, List<ItemBean>, Object>() {
            @Override
            public Object apply(List<ItemBean> itemBeans, List<ItemBean> itemBeans2) throws Exception {
                long t2 = System.currentTimeMillis();
                Log.d("dbg", "从文件夹读取文件耗时 = " + (t2 - t1) + ";文件总数 = " + (itemBeans.size() + itemBeans2.size()));

                pictureListApt.setData(itemBeans);
                recordListApt.setData(itemBeans2);

                return 1;
            }
        }).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            // Adapters are refreshed only after setData has replaced their lists; the wait dialog
            // is closed here as well as in onError and onComplete, so it closes on every outcome.
            @Override
            public void onNext(Object o) {
                pictureListApt.notifyDataSetChanged();
                recordListApt.notifyDataSetChanged();

                Log.d("dbg", "总耗时 = " + (System.currentTimeMillis() - t1));

                //关闭等待框
                APP.DismissWait();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                //关闭等待框
                APP.DismissWait();
            }

            @Override
            public void onComplete() {
                //关闭等待框
                APP.DismissWait();
            }
        });
    }

    /**
     * 异步获取指定后缀的文件的信息
     * @param dir  要读取的文件夹路径
     * @param suffix 文件后缀, 如 jpg mp4 fyuv fvideo
     * @return 返回一个Observable
     */
    private Observable<List<ItemBean>> loadDatas(String dir, final String... suffix) {
        // For an existing dir the chain lists only its direct children, keeps regular files whose
        // path ends with any given suffix, maps each to an item and collects them into one list;
        // subfolders are not descended into.
        Observable<List<ItemBean>> observable;
        File file = new File(dir);
        // A missing folder yields a ready-made empty list rather than an empty stream, so zip in
        // initData still receives one value from this source.
        if (file != null && file.exists()) {
            observable = Observable.just(file)
                    .filter(new Predicate<File>() {
                        @Override
                        public boolean test(File file) throws Exception {
                            File[] fileList = file.listFiles();
                            return file.isDirectory() && fileList != null && fileList.length > 0;
                        }
                    })
                    .flatMap(new Function<File, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(File file) throws Exception {
                            File[] fileList = file.listFiles();
                            return Observable.fromArray(fileList);
                        }
                    })
                    .filter(new Predicate<File>() {
                        @Override
                        public boolean test(File file) throws Exception {
                            // Suffixes are matched with endsWith and no dot. Example: with jpg and
                            // fyuv, a.jpg and b.fyuv pass while c.mp4 and any subdirectory are
                            // dropped.
                            if (file.isFile()) {
                                String path = file.getPath();
                                for (int i = 0; i < suffix.length; i ++) {
                                    if (path.endsWith(suffix[i])) {
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    })
                    .map(new Function<File, ItemBean>() {
                        // Runs on the IO thread chosen by subscribeOn, so the EXIF read inside
                        // createItemBean stays off the main thread; the collected list is
                        // delivered on the main thread.
                        @Override
                        public ItemBean apply(File file1) throws Exception {
                            return createItemBean(file1.getPath());
                        }
                    })
                    .toList()
                    .subscribeOn(Schedulers.io())//被观察者在IO线程执行
                    .observeOn(AndroidSchedulers.mainThread())
                    .toObservable();
        } else {
            List<ItemBean> itemBeanList = new ArrayList<>();
            observable = Observable.just(itemBeanList);
        }

        return observable;
    }

    /**
     * Items start with type 0 and two flags: canPlay is true for mp4, fyuv and fvideo paths and
     * for jpg files carrying an EXIF frame, while isFish is true only when that frame is an
     * SDK_FishEyeFrameSW. Example: a jpg with such a frame gets canPlay and isFish true, a plain
     * jpg neither.
     */
    private MediaItemBean createItemBean(String path) {
        MediaItemBean itemBean = new MediaItemBean(path);
        itemBean.setType(0);

        //判断类型
        SDK_FishEyeFrame fishEyeFrame = FunSDK.JPGHead_Read_Exif(itemBean.getPath());
        itemBean.canPlay = false;
        if (itemBean.getPath().endsWith(".mp4")
                || itemBean.getPath().endsWith(".fyuv")
                || itemBean.getPath().endsWith(".fvideo")) {
            itemBean.canPlay = true;
        } else if (itemBean.getPath().endsWith(".jpg") && fishEyeFrame != null) {// 如果是正常图片不能播放, 要去看EXIF是否有校正参数
            itemBean.canPlay = true;
        }
        itemBean.isFish = false;//判断是否 为鱼眼图像
        if (fishEyeFrame != null && fishEyeFrame instanceof SDK_FishEyeFrameSW) {   // 如果是鱼眼图像
            itemBean.isFish = true;
        }

        return itemBean;
    }

    /**
     * Every branch acts on the adapter of the page on screen, and false is returned for every
     * button.
     */
    @Override
    public boolean onButtonClick(ButtonCheck v, boolean check) {
        MediaRecyclerAdapter adapter = getCurrentListAdapter();
        switch (v.getId()) {
            case R.id.edit_delete:
                // Files are deleted from storage first, then the same checked items are removed
                // from the adapter and edit mode is left.
                for (int i = 0; i < adapter.getCheckedItems().size(); i++) {
                    FileUtils.deleteFile(adapter.getCheckedItems().get(i).getPath());
                }
                adapter.deleteItems(adapter.getCheckedItems());
                toggleEditMode(adapter, false);
                break;

            case R.id.edit_cancle:
                toggleEditMode(adapter,false);
                break;
            // Alternates between checking and unchecking every item, starting with check-all after
            // each entry into edit mode.
            case R.id.edit_select:
                adapter.editAll(needCheckAll);
                needCheckAll = !needCheckAll;
                break;
            case R.id.edit_share:
                List<String> sharePath = new ArrayList<>();
                for (int i = 0; i < adapter.getCheckedItems().size(); i++) {
                    sharePath.add(adapter.getCheckedItems().get(i).getPath());
                }

                // With nothing checked only a localized tip appears; edit mode is still left
                // below.
                if (sharePath.size() <= 0) {
                    Toast.makeText(mActivity, FunSDK.TS("share_tip"), Toast.LENGTH_SHORT).show();
                } else {
                    //进行分享图片还是视频
                    if (viewPager.getCurrentItem() == 0) {//选中的是图片
                        ShareToPlatform.getInstance(mActivity).sharePicture(sharePath);
                    } else if (viewPager.getCurrentItem() == 1) {//选中的是视频
                        // Pictures are shared all at once, but on the record page only a single
                        // video is shared; two or more checked videos show a tip instead.
                        if (sharePath.size() > 1) {
                            Toast.makeText(mActivity, FunSDK.TS("share_video_tip"),Toast.LENGTH_SHORT).show();
                        } else {
                            ShareToPlatform.getInstance(mActivity).shareVideo(sharePath.get(0));
                        }

                    }
                }
                // Edit mode ends after every share attempt, whether or not anything was shared.
                toggleEditMode(adapter, false);

                break;
            default:break;
        }
        return false;
    }

    /**
     * 根据当前是否是编辑模式而进入或者退出编辑模式
     * @param adapter 当前页的adapter
     * @param isEditMode 是否进入编辑模式
     */
    private void toggleEditMode(MediaRecyclerAdapter adapter, boolean isEditMode) {
        // Entering edit mode needs the host activity to be MainActivity, whose bottom bar is
        // hidden while this fragment's own menu appears with popshow_anim; leaving restores the
        // bar and hides the menu without animation.
        if (adapter != null)
            adapter.setEditMode(isEditMode);
        if (isEditMode) {
            ((MainActivity) mActivity).onHideBottom();
            mBottomMenu.setVisibility(View.VISIBLE);
            Animation ann = AnimationUtils.loadAnimation(mActivity, R.anim.popshow_anim);
            mBottomMenu.startAnimation(ann);
            needCheckAll = true;

        } else {
            ((MainActivity) mActivity).onShowBottom();
            mBottomMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRightClick() {
        // The title bar's right icon toggles edit mode on the current page's adapter only.
        toggleEditMode(getCurrentListAdapter(), !getCurrentListAdapter().isEditMode());

    }

    /**
     * 获取当前viewPager页对应的adapter
     * @return 当前页的adapter
     */
    private MediaRecyclerAdapter getCurrentListAdapter() {
        // Page 0 maps to the photo adapter and page 1 to the video adapter; any other index
        // throws, which only a third pager page could cause.
        MediaRecyclerAdapter adapter = null;
        int index = viewPager.getCurrentItem();
        if (index == 0) {
            adapter = pictureListApt;
        } else if (index == 1){
            adapter = recordListApt;
        } else {
            throw new RuntimeException("???当前viewPager index = " + index);
        }
        return adapter;
    }

    /**
     * Keeps the two prebuilt page views for the pager's whole life; instantiateItem attaches a
     * view and returns that view as its key, which is why isViewFromObject compares by identity,
     * and destroyItem detaches the view without discarding it.
     */
    public class SimpleViewPagerAdapter extends PagerAdapter {
        private List<View> views;
        public SimpleViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence cs;
            // Titles are localized through FunSDK.TS; positions beyond 1 fall back to
            // PagerAdapter's default.
            switch (position) {
                case 0:
                    cs = FunSDK.TS("Pictures");
                    break;
                case 1:
                    cs = FunSDK.TS("Records");
                    break;
                default:
                    cs = super.getPageTitle(position);
                    break;
            }
            return cs;
        }
    }
}
