package com.sydevia.devset.IDR;

import android.os.Message;

import com.lib.MsgContent;

/**
 * Base view and presenter contracts shared by the IDR settings screens.
 */
public class IDRBaseContract {


    /**
     * The view is tied to its presenter type and builds it through createPresenter.
     */
    public interface BaseView<P extends BasePresenter> {

        P createPresenter();

        /**
         * show ui loading
         * @param cancleAble can be canceled by user
         * @param message loading tip message
         */
        void showLoading(boolean cancleAble, String message);

        void dismissLoading();

        /**
         * Takes the same nullable arguments as IDRCallback.onFailed.
         */
        void onFailed(Message msg, MsgContent msgContent, String extra);

    }


    public interface BasePresenter {
        void onDestroy();
    }


}
