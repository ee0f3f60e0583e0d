/*
 * Shows a door-lock scene menu with three rows. Tapping the pass or no-disturb row slides a
 * SceneFragment of the matching type into fragment_content and pushes it onto the back stack. Each
 * fragment is created on first use and then reused. After the system restores the activity, the
 * cached fields are looked up again by tag and any shown fragment is popped. Back presses go to
 * the visible fragment first, so it can intercept them.
 */
package com.sydevia.devset.doorlock.scenemode;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;

public class SceneActivity extends MVPBaseActivity<SceneContract.Presenter> implements SceneContract.View {

    /**
     * These tags are used both by replace and by findFragmentByTag after restore, so each lookup
     * must use exactly the string it was added with.
     */
    private static final String TAG_PASS = " pass";
    private static final String TAG_NO_DISTURB = "no_disturb";

    private ListSelectItem lsiNone;
    private ListSelectItem lsiPass;
    private ListSelectItem lsiNoDisturb;

    /**
     * Created lazily on first tap and reused afterwards; onRestoreInstanceState may reassign them
     * to the fragments the system recreated.
     */
    private SceneFragment fraPass;
    private SceneFragment fraNoDisturb;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_scene_act);
        initView();
    }

    private void initView() {
        XTitleBar title = (XTitleBar) findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        lsiNone = (ListSelectItem)findViewById(R.id.scene_none);
        lsiPass = (ListSelectItem)findViewById(R.id.scene_pass);
        lsiNoDisturb = (ListSelectItem)findViewById(R.id.scene_no_disturb);

        lsiNone.setOnClickListener(this);
        lsiPass.setOnClickListener(this);
        lsiNoDisturb.setOnClickListener(this);
        // The right-hand image of each row forwards to a click on the row itself, so both touch
        // targets behave the same.
        lsiNone.setOnRightClick(rightClickLs);
        lsiPass.setOnRightClick(rightClickLs);
        lsiNoDisturb.setOnRightClick(rightClickLs);
    }

    @Override
    protected void createWeakResult(boolean isSuccess) {

    }

    @Override
    protected void restartWeakResult(boolean isSuccess) {
        super.restartWeakResult(isSuccess);
    }

    /**
     * activity因一些原因（一般是内存不足）被销毁后再次进入时调用
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // Re-binds the cached fields to the restored instances, so a later tap reuses them
            // instead of building a second fragment for the same tag.
            fraPass = (SceneFragment) fm.findFragmentByTag(TAG_PASS);
            fraNoDisturb = (SceneFragment) fm.findFragmentByTag(TAG_NO_DISTURB);
        }

        // 移除可能存在的显示Fragment
        if (fm.findFragmentById(R.id.fragment_content) != null) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning the screen to
            // the bare menu.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void OnClicked(int id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Animations and the back-stack entry are set before the switch, so they apply to
        // whichever replace follows. The back stack lets Back pop the fragment with the reverse
        // slide.
        ft = ft.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in,
                R.anim.quick_right_out).addToBackStack(null);
        switch (id) {
            case R.id.scene_none:

                break;
            case R.id.scene_pass:
                if (fraPass == null) {
                    fraPass = SceneFragment.newInstance(SceneFragment.TYPE_PASS);
                }
                ft.replace(R.id.fragment_content, fraPass,TAG_PASS).commit();
                break;
            case R.id.scene_no_disturb:
                if(fraNoDisturb==null){
                    fraNoDisturb = SceneFragment.newInstance(SceneFragment.TYPE_NO_DISTURB);
                }
                ft.replace(R.id.fragment_content, fraNoDisturb,TAG_NO_DISTURB).commit();
                break;
            default:
                ft.commit();
                break;
        }
    }

    private ListSelectItem.OnRightImageClickListener rightClickLs = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem parent, View v) {
            parent.performClick();
        }
    };

    @Override
    public void onBackPressed() {
        // The fragment only gets the back press when it is added and visible; otherwise normal
        // activity back handling runs.
        SceneFragment currentF = (SceneFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if(currentF==null||currentF.isHidden()||!currentF.isAdded()){
            super.onBackPressed();
        }else{
            // The fragment returns true when it consumed the press, for example by showing a save
            // prompt.
            if(!currentF.onBackPressed()) super.onBackPressed();
        }
    }

    @Override
    public SceneContract.Presenter createPresenter() {
        return new ScenePresenter();
    }
}
