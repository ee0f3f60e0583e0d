package com.sydevia.devset.IDR.nodisturb;

import android.support.annotation.Nullable;

import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * Groups the View and Presenter interfaces of the do-not-disturb screen.
 */
public class NoDisturbContract {

    /**
     * Callbacks the presenter calls after loading or saving. Each isOpen maps to one switch state.
     */
    public interface View extends IDRBaseContract.BaseView<Presenter> {
        /**
         * 更新开关
         *
         * @param isOpen
         */
        void onUpdateSwitch(boolean isOpen);

        /**
         * 更新呼吸灯
         *
         * @param isOpen
         */
        void onUpdateBreathLamp(boolean isOpen);

        /**
         * 更新来电
         *
         * @param isOpen
         */
        void onUpdateCall(boolean isOpen);

        /**
         * 更新手机推送
         *
         * @param isOpen
         */
        void onUpdatePush(boolean isOpen);

        /**
         * 更新时间
         *
         * @param startTime
         * @param endTime
         */
        void onUpdateTime(String startTime, String endTime);

        /**
         * 更新深度睡眠
         *
         * @param isOpen
         */
        void onUpdateDeepSleep(boolean isOpen);

        /**
         * 是否显示呼吸灯
         *
         * @param isShow
         */
        void onShowBreathLamp(boolean isShow);

        /**
         * 保存成功
         */
        void onSaveSuccess();
    }

    /**
     * startTime and endTime are full "yyyy-MM-dd HH:mm:ss" strings, or empty when no period has
     * been chosen.
     */
    public interface Presenter extends IDRBaseContract.BasePresenter {
        /**
         * 获取配置
         */
        void getConfig(String devId, int channelId);

        /**
         * 保存配置
         *
         * @param isOpen
         * @param isOpenBreathLamp
         * @param isOpenCall
         * @param isOpenPush
         * @param startTime
         * @param endTime
         */
        void saveConfig(String devId, boolean isOpen, boolean isOpenBreathLamp, boolean isOpenCall, boolean isOpenPush, boolean isDeepSleep,
                        @Nullable String startTime, @Nullable String endTime);
    }
}
