/*
 * Shows a device's live video above a paged grid of its PTZ presets and lets the user add presets,
 * go to them and edit them. The activity is the view side of PresetPresenter: it creates the
 * player first, then the presenter, which loads the list and calls back with onLoadPreset,
 * onAddedPreset and failures. datas is the one list behind every page. Each ViewPager page holds a
 * two-column RecyclerView whose adapter gets the list and its page index, with four presets per
 * page. Playback starts one second after onResume and stops in onPause, and isActive and
 * isVideoPlayed limit what the presenter will do.
 */
package com.sydevia.devset.preset.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.devset.preset.Adapter.PresetRecycAdapter;
import com.sydevia.devset.preset.Adapter.PresetViewPagerAdapter;
import com.sydevia.devset.preset.listener.PresetContract;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.devset.preset.presenter.PresetPresenter;
import com.sydevia.dialog.PresetGuideDialog;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.utils.ViewUtils;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.DotView;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.PtzControlListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PresetActivity extends BaseActivity implements PresetContract.IPresetView,
        OnPlayStateListener, GLSurfaceView20.OnZoomListener,
        VRSoftGLView.OnVRSoftZoomListener, PtzControlListener {
    public static final String SMART_TYPE = "SMART_TYPE";
    /**
     * addPreset refuses to request another preset once datas holds this many.
     */
    private static final int MAX_PRESET = 32;//最大预置点数量32
    /**
     * Only results returned with this request code are handled in onActivityResult.
     */
    private static final int REQUEST_ADD_PRESET = 0xF0;
    /**
     * Shared by all page adapters and replaced whole by onLoadPreset. Adding, updating or deleting
     * a row changes it in place and then calls refreshUI.
     */
    private List<PresetBean> datas = new ArrayList<>();
    /**
     * One inflated page view per ViewPager page, index-aligned with recycAdapters.
     */
    private List<View> vpDatas = new ArrayList<>();
    private List<PresetRecycAdapter> recycAdapters = new ArrayList<>();
    private PresetViewPagerAdapter viewPagerAdapter;
    XTitleBar titleBar;
    TextView addPreset;
    ViewPager viewPager;
    DotView dot;
    ImageView ptz_up_arrow, ptz_dowm_arrow;
    ImageView ptz_left_arrow, ptz_right_arrow;
    /**
     * Set by onState: true only while the player reports state 0.
     */
    private boolean isVideoPlayed = false;
    /**
     * True between onResume and onPause; the presenter drops its callbacks while this is false.
     */
    private boolean isActive = false;
    private PresetContract.IPresetPresenter mPresetPresenter;
    private MonitorPlayer mMonitorPlayer;

    private PresetGuideDialog guideDialog;
    private int smartType = -1;
    /**
     * Holds the delayed playback start so onPause can cancel it.
     */
    private Handler mStartHandler = new Handler();

    public static void actionStart(Context context, int smartType){
        Intent intent = new Intent(context,PresetActivity.class);
        intent.putExtra(SMART_TYPE,smartType);
        context.startActivity(intent);
    }



    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_preset);

        // Clears the first-open setting every time this screen is created.
        SPUtil.getInstance(this).setSettingParam("first_time_open_preset", false);

        this.smartType = getIntent().getIntExtra(SMART_TYPE,-1);

        // Order matters: views must be found before the pager is built. The player must exist
        // before the presenter, whose constructor reads the device id from it.
        initView();
        initViewPager();
        initPlayer();
        initData();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    private void initView() {
        titleBar = findViewById(R.id.preset_title);
        addPreset = findViewById(R.id.add_preset);
        viewPager = findViewById(R.id.view_pager);
        dot = findViewById(R.id.dot);
        ptz_up_arrow = findViewById(R.id.ptz_up_arrow);
        ptz_dowm_arrow = findViewById(R.id.ptz_down_arrow);
        ptz_right_arrow = findViewById(R.id.ptz_right_arrow);
        ptz_left_arrow = findViewById(R.id.ptz_left_arrow);
        addPreset.setOnClickListener(this);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        titleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                if (guideDialog == null){
                    guideDialog = new PresetGuideDialog();
                }
                if (!guideDialog.isAdded()) {
                    guideDialog.show(getSupportFragmentManager(), "guideDialog");
                }
            }
        });

    }

    private void initPlayer() {
        // One video window inside the video_view container.
        mMonitorPlayer = new MonitorPlayer(this,
                1, (ViewGroup) findViewById(R.id.video_view));
        mMonitorPlayer.setOnPlayStateListener(this);
        mMonitorPlayer.setDirectionListener(this);
        // Zoom and touch callbacks are wired only when the first view is one of the two GL view
        // types that offer them.
        if ((mMonitorPlayer.getVideo().GetView(0) instanceof GLSurfaceView20) || (mMonitorPlayer.getVideo().GetView(0) instanceof VRSoftGLView)) {
            mMonitorPlayer.setOnZoomListener(0, this);
        }
    }

    private void initData() {
        mPresetPresenter = new PresetPresenter(this,
                this, mMonitorPlayer);
        // Starts the asynchronous list load; until onLoadPreset arrives the grid shows the single
        // empty page built in MyOnCreate.
        mPresetPresenter.initPreset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresetPresenter.onResume(this);
        isActive = true;
        // Playback is delayed by 1000 ms. onPause removes this callback, so leaving within that
        // second cancels the start.
        mStartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //延时1秒后开始播放
                mMonitorPlayer.start();
            }
        }, 1000);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Gives the presenter this context again when returning from another activity, such as the
        // edit screen.
        mPresetPresenter.onResume(this);
    }

    /**
     * Rebuilds every page and adapter from scratch and sets a new pager adapter, then attaches the
     * dot indicator to it again.
     */
    private void initViewPager() {
        int vpCount = calculateViewPagerCount();
        initRecyclerView(vpCount);
        viewPagerAdapter = new PresetViewPagerAdapter(vpDatas);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        dot.setupWithViewPager(viewPager);
    }

    private int calculateViewPagerCount() {
        // Four presets per page, never fewer than one page: 0 gives 1, 4 gives 1, 5 gives 2, 9
        // gives (9-1)/4+1 = 3.
        return datas.size() == 0 ? 1 : (datas.size() - 1) / 4 + 1;
    }

    /**
     * dataPos indexes the shared datas list. A click moves the camera to that preset; a long click
     * opens its editor and consumes the event.
     */
    private PresetRecycAdapter.OnItemClickListener itemListener = new PresetRecycAdapter.OnItemClickListener() {
        @Override
        public void click(int itemPos, int dataPos) {
            mPresetPresenter.turnPreset(datas.get(dataPos).presetId);
        }

        @Override
        public boolean longClick(int itemPos, int dataPos) {
            mPresetPresenter.editPreset(datas.get(dataPos).presetId);
            return true;
        }
    };

    private void initRecyclerView(int count) {
        vpDatas.clear();
        recycAdapters.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < count; i++) {
            // Inflated without attaching; PresetViewPagerAdapter receives these views through
            // vpDatas.
            View item = inflater.inflate(R.layout.simple_recyc_item, viewPager, false);

            RecyclerView recyclerView = item.findViewById(R.id.recycler_view);
            // Each adapter is given the shared list and its page index i. onLoadPreset therefore
            // rebuilds the pages after swapping in a new list instead of only notifying.
            PresetRecycAdapter recycApt = new PresetRecycAdapter(datas, i);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setAdapter(recycApt);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                    recyclerView.getLayoutParams();
            lp.leftMargin = ViewUtils.dp2px(this, 5);
            lp.rightMargin = ViewUtils.dp2px(this, 5);
            recyclerView.setLayoutParams(lp);

            recycApt.setOnClickListener(itemListener);
            recycAdapters.add(recycApt);
            vpDatas.add(item);
        }
    }

    /**
     * Called from OnClicked. At the 32-preset limit it shows a toast; otherwise it asks the
     * presenter for the lowest free id. The row appears only after the device confirms.
     */
    public void addPreset(View v) {
        if (datas != null) {
            if (datas.size() >= MAX_PRESET) {
                APP.ShowToast("已达到最大预置点数量");
            } else {
                mPresetPresenter.addPreset(getSuitablePresetPosition());
            }
        }
    }

    /**
     * Returns the smallest positive id not used by a loaded row: HashSet.add returns false for ids
     * already present, so the loop stops at the first gap. E.g. ids {1, 2, 4} give 3, and an empty
     * list gives 1.
     */
    private int getSuitablePresetPosition() {
        int uniquePosition;
        HashSet<Integer> uniqueInt = new HashSet<>();
        for (int i = 0; i < datas.size(); i++) {
            uniqueInt.add(datas.get(i).presetId);
        }
        for (uniquePosition = 1; !uniqueInt.add(uniquePosition); uniquePosition++) {
        }
        return uniquePosition;
    }

    /**
     * Rebuilds the pager when the page count changes, e.g. the fifth preset needs a second page.
     * Otherwise it only asks the existing adapters to redraw.
     */
    private void refreshUI() {
        int newVPCount = calculateViewPagerCount();
        if (newVPCount != viewPagerAdapter.getCount()) {
            initViewPager();
        } else {
            for (int i = 0; i < recycAdapters.size(); i++) {
                recycAdapters.get(i).notifyDataSetChanged();
                viewPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isVideoPlayed;
    }

    @Override
    public void onLoadPreset(List<PresetBean> datas) {
        // Takes the presenter's list by reference and rebuilds the pages around it.
        this.datas = datas;
        initViewPager();
    }

    @Override
    public boolean onAddedPreset(PresetBean presetBean) {
        boolean added = false;
        // A row is accepted only while video plays. Returning false makes the presenter show a
        // failure and skip saving the snapshot path; on success the new row is appended, so it
        // lands on the last page.
        if (presetBean != null && isVideoPlayed) {
            datas.add(presetBean);
            refreshUI();
            //跳到数据新增的一个vp位置
            viewPager.setCurrentItem(viewPagerAdapter.getCount() - 1, false);
            APP.ShowToast(FunSDK.TS("add_success"));
            added = true;
        }
        return added;
    }

    @Override
    public boolean onUpdatePreset(PresetBean presetBean) {
        boolean updated;
        // Matches rows by presetId, not position; an unknown id leaves the list untouched and
        // returns false.
        int dataPos = findPresetById(presetBean.presetId);
        if (dataPos == -1) {
            updated = false;
        } else {
            datas.set(dataPos, presetBean);
            refreshUI();
            updated = true;
        }
        return updated;
    }

    @Override
    public boolean onDeletedPreset(int presetId) {
        boolean deleted;
        int dataPos = findPresetById(presetId);
        if (dataPos == -1) {
            deleted = false;
        } else {
            datas.remove(dataPos);
            refreshUI();
            deleted = true;
        }
        return deleted;
    }

    /**
     * Linear search returning the index of the first row with this id, or -1.
     */
    private int findPresetById(int presetId) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).presetId == presetId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onFailed(String failStr) {
        // A null or empty message falls back to the translated generic failure text.
        if (TextUtils.isEmpty(failStr)) {
            Toast.makeText(this,
                    FunSDK.TS("operator_failed"),
                    Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(this,
                    failStr,
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onEditPreset(int presetId) {
        // An unknown id shows the generic failure toast instead of opening the editor. The editor
        // also gets smartType and whether names can be changed.
        if (findPresetById(presetId) != -1) {
            PresetBean bean = datas.get(findPresetById(presetId));
            PresetEditActivity.actionStart(this,bean,smartType,
                            mPresetPresenter.supportSetName());
        } else {
            onFailed(null);
        }
    }

    @Override
    public PresetBean getPreset(int presetId) {
        int dataPos = findPresetById(presetId);
        // Null when no row has this id.
        return dataPos == -1 ? null : datas.get(dataPos);
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An update returns the edited bean; a delete returns only its id, and -1 there means
        // nothing is removed.
        if (requestCode == REQUEST_ADD_PRESET) {
            switch (resultCode) {
                case PresetEditActivity.RESULT_UPDATE_PRESET:
                    PresetBean resultData = (PresetBean) data
                            .getSerializableExtra("UPDATE_PRESET_BEAN");
                    onUpdatePreset(resultData);
                    // pos is -1 when the edited preset is not in the list, and then no sensor
                    // links are changed.
                    int pos = findPresetById(resultData.presetId);
                    if (pos != -1) {
                        for (int i = 0; i < datas.size(); i++) {
                            // Any other row with the same linkedSensor value loses it. E.g. if
                            // rows 0 and 2 name the same sensor and row 2 was edited, row 0's link
                            // becomes empty.
                            if (i != pos &&
                                    TextUtils.equals(datas.get(i).linkedSensor, resultData.linkedSensor)) {
                                //同一个传感器只能联动一个预置点
                                datas.get(i).linkedSensor = "";
                            }
                        }
                        refreshUI();
                    }
                    break;
                case PresetEditActivity.RESULT_DELETE_PRESET:
                    int id = data.getIntExtra("DELETE_PRESET_ID", -1);
                    if (id != -1) {
                        onDeletedPreset(id);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // Cancels the delayed start posted in onResume before stopping, so playback cannot start
        // again while paused.
        mStartHandler.removeCallbacksAndMessages(null);
        mMonitorPlayer.stop();
    }

    @Override
    public void onDestroy() {
        // The player is destroyed first, then the presenter removes its ConfigManager listener,
        // before the base class tears down.
        mMonitorPlayer.destroy();
        mPresetPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onState(int MediaType, int chn, int state) {
        // Only state 0 counts as playing; any other state blocks adding presets and moving to
        // them.
        if (state == 0) {
            isVideoPlayed = true;
        } else {
            isVideoPlayed = false;
        }
    }

    @Override
    public void onBoundary(boolean isLeft, boolean isRight) {

    }

    @Override
    public void onScale(float fScale, View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean isFish = true;
        // Touches are passed to PTZ control only at scale 1.0; while the picture is zoomed they
        // are ignored here.
        if (fScale == 1.0) {
            MonitorPlayer player = mMonitorPlayer;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    player.getPtz().onFingerTouchDown(isFish, x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    player.getPtz().onFingerTouchUp(isFish, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    player.getPtz().onFingerTouchMove(isFish, x, y, true);
                    break;
            }
        }
    }

    @Override
    public void onTrans(float offsetX, float offsetY) {

    }

    @Override
    public void onVRSoftScale(float scaleValue, View view, MotionEvent event) {
        // The VR view applies the same rule as the GL view.
        onScale(scaleValue, view, event);
    }

    @Override
    public void showDirectionArrow(int direction) {
        // The player reports directions 0 to 3, shown here as the down, left, up and right arrows;
        // any other value shows nothing.
        switch (direction) {
            case 0:
                ptz_dowm_arrow.setVisibility(View.VISIBLE);
                ptz_dowm_arrow.startAnimation(getAnimation(ptz_dowm_arrow));
                break;
            case 1:
                ptz_left_arrow.setVisibility(View.VISIBLE);
                ptz_left_arrow.startAnimation(getAnimation(ptz_left_arrow));
                break;
            case 2:
                ptz_up_arrow.setVisibility(View.VISIBLE);
                ptz_up_arrow.startAnimation(getAnimation(ptz_up_arrow));
                break;
            case 3:
                ptz_right_arrow.setVisibility(View.VISIBLE);
                ptz_right_arrow.startAnimation(getAnimation(ptz_right_arrow));
                break;
            default:
                break;
        }
    }

    @Override
    public void showDirectionArrow(ArrowView.Direction direction) {

    }


    public Animation getAnimation(View view) {
        // Fades from full to half opacity over one second. The end listener hides the arrow again,
        // so each direction event flashes it once.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    @Override
    public void OnClicked(int viewId) {
        // Clicks on views registered with this activity in initView arrive here by id; only the
        // add button is handled.
        switch (viewId) {
            case R.id.add_preset:
                addPreset(addPreset);
                break;
        }
    }
}
