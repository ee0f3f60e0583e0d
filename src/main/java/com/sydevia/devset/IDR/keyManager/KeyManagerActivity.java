/*
 * Edits a device's key-switch settings: a short-press block and a long-press block, each with an
 * on/off switch and four option rows. On creation the layout is inflated and every control is
 * looked up. The presenter then reads the device config and sends it back through
 * onUpdatePressState, which sets the switches, the option icons and the visibility of each block.
 * The title-bar right button packs the current screen state into two four-element boolean arrays
 * and hands them to the presenter. onSaveSuccess closes the screen once the write is acknowledged.
 */
package com.sydevia.devset.IDR.keyManager;

import android.os.Bundle;
import android.view.ViewGroup;

import com.ui.controls.ButtonCheck;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;

public class KeyManagerActivity extends MVPBaseActivity<KeyManagerContract.Presenter> implements KeyManagerContract.View{

    private ButtonCheck lisLongPress;
    private ButtonCheck lisShortPress;
    /**
     * Index order matters: 0 is hint tone, 1 record, 2 snapshot and 3 AP. The same positions are
     * used when saving and when filling from onUpdatePressState.
     */
    private ListSelectItem[] lisLongPressTypes;
    /**
     * Same order as the long-press array except slot 3, which is message push.
     */
    private ListSelectItem[] lisShortPressTypes;
    private ViewGroup longPressRl;
    private ViewGroup shortPressRl;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        super.MyOnCreate(savedInstanceState);
        // initView must run after setContentView, because before the layout is set every
        // findViewById returns null.
        setContentView(R.layout.idrset_keymanager_act);
        initView();
    }

    private void initView(){
        lisLongPress = (ButtonCheck)findViewById(R.id.long_press);
        lisShortPress = (ButtonCheck)findViewById(R.id.short_press);
        lisLongPressTypes = new ListSelectItem[4];
        lisLongPressTypes[0] = (ListSelectItem) findViewById(R.id.long_press_hintTone);
        lisLongPressTypes[1] = (ListSelectItem) findViewById(R.id.long_press_record);
        lisLongPressTypes[2] = (ListSelectItem) findViewById(R.id.long_press_snap);
        lisLongPressTypes[3] = (ListSelectItem) findViewById(R.id.long_press_ap);

        lisShortPressTypes = new ListSelectItem[4];
        lisShortPressTypes[0] = (ListSelectItem) findViewById(R.id.short_press_hintTone);
        lisShortPressTypes[1] = (ListSelectItem) findViewById(R.id.short_press_record);
        lisShortPressTypes[2] = (ListSelectItem) findViewById(R.id.short_press_snap);
        lisShortPressTypes[3] = (ListSelectItem) findViewById(R.id.short_press_msg);

        longPressRl = (ViewGroup) findViewById(R.id.long_press_rl);
        shortPressRl = (ViewGroup) findViewById(R.id.short_press_rl);

        ((XTitleBar)findViewById(R.id.key_manager_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        ((XTitleBar)findViewById(R.id.key_manager_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Channel -1 is passed through to the repository write. Each option row counts as
                // enabled when its right value equals 1, so a row showing 1 becomes true in the
                // matching array slot.
                presenter.saveConfig(GetCurDevId(),-1,lisShortPress.IsChecked(),
                        new boolean[]{lisShortPressTypes[0].getRightValue() == 1,
                                lisShortPressTypes[1].getRightValue() == 1,
                                lisShortPressTypes[2].getRightValue() == 1,
                                lisShortPressTypes[3].getRightValue() == 1,},
                        lisLongPress.IsChecked(),
                        new boolean[]{lisLongPressTypes[0].getRightValue() == 1,
                                lisLongPressTypes[1].getRightValue() == 1,
                                lisLongPressTypes[2].getRightValue() == 1,
                                lisLongPressTypes[3].getRightValue() == 1,});
            }
        });

        // Toggling the switch shows or hides the long_press_ll option group and swaps the row
        // background between white and white_transparent.
        lisLongPress.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                if (bChecked){
                    SetViewVisibility(R.id.long_press_ll,android.view.View.GONE);
                    longPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white));
                }else {
                    SetViewVisibility(R.id.long_press_ll,android.view.View.VISIBLE);
                    longPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white_transparent));
                }
                return true;
            }
        });

        // Same handling as the long-press switch, applied to short_press_ll and shortPressRl.
        lisShortPress.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                if (bChecked){
                    SetViewVisibility(R.id.short_press_ll,android.view.View.GONE);
                    shortPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white));
                }else {
                    SetViewVisibility(R.id.short_press_ll,android.view.View.VISIBLE);
                    shortPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white_transparent));
                }
                return true;
            }
        });

    }

    @Override
    public void onUpdatePressState(boolean isShortPressOpen, boolean[] shortPressTypes, boolean isLongPressOpen, boolean[] longPressTypes) {
        // An open switch shows its option group over a white_transparent background; a closed one
        // hides it over white.
        if(isShortPressOpen){
            SetViewVisibility(R.id.short_press_ll,android.view.View.VISIBLE);
            shortPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white_transparent));
        }else{
            SetViewVisibility(R.id.short_press_ll,android.view.View.GONE);
            shortPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white));
        }
        if(isLongPressOpen){
            SetViewVisibility(R.id.long_press_ll,android.view.View.VISIBLE);
            longPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white_transparent));
        }else{
            SetViewVisibility(R.id.long_press_ll,android.view.View.GONE);
            longPressRl.setBackgroundColor(getResources().getColor(com.ui.libs.R.color.white));
        }

        lisLongPress.Checked(isLongPressOpen);
        lisShortPress.Checked(isShortPressOpen);

        // Each incoming array needs at least four entries, one per row, or an
        // ArrayIndexOutOfBoundsException is thrown. True maps to image 1 and false to 0, the same
        // value getRightValue is compared against on save.
        for (int i = 0; i < lisShortPressTypes.length; i++) {
            lisShortPressTypes[i].setRightImage(shortPressTypes[i]?1:0);
        }
        for (int i = 0; i < lisLongPressTypes.length; i++) {
            lisLongPressTypes[i].setRightImage(longPressTypes[i]?1:0);
        }
    }

    @Override
    public void onSaveSuccess() {
        // The presenter calls this only after the device acknowledged the write, so a failed save
        // leaves the screen open.
        finish();
    }

    @Override
    public KeyManagerContract.Presenter createPresenter() {
        return new KeyManagerPersenter(this);
    }

    @Override
    protected void createWeakResult(boolean isSuccess) {
        // isSuccess is not checked: a config read for channel 0 starts either way, and its result
        // arrives through onUpdatePressState or the view's onFailed.
        presenter.getConfig(GetCurDevId(),0);
    }

}
