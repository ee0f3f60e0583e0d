/*
 * Pairs the presenter and view interfaces for the key-switch screen: the view asks the presenter
 * to read or save, and the presenter answers through onUpdatePressState and onSaveSuccess.
 */
package com.sydevia.devset.IDR.keyManager;

import com.sydevia.devset.IDR.IDRBaseContract;

public class KeyManagerContract {

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId,int chn);

        void saveConfig(String devId,int chn,boolean isShortPressOpen,boolean[] shortPressTypes,boolean isLongPressOpen,boolean[] longPressTypes);

    }

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        void onUpdatePressState(boolean isShortPressOpen,boolean[] shortPressTypes,boolean isLongPressOpen,boolean[] longPressTypes);

        void onSaveSuccess();
    }

}
