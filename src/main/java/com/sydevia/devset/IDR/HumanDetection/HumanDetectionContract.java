package com.sydevia.devset.IDR.HumanDetection;

import com.lib.sdk.bean.AlarmInfoBean;
import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * 人体探测
 */
public class HumanDetectionContract {
    public interface View extends IDRBaseContract.BaseView<Presenter> {

        /***
         * 人体探测开关
         * @param enable 开关状态
         */
        void onUpdateEnable(boolean enable);

        /***
         * 触持续时间（s）
         *
         * @param duration 触持续时间（s）
         */
        void onUpdateDuration(float duration);

        /***
         * 更新多时间段开关
         * @param pirTimeSections 多时间段开关
         */
        void onUpdatePirTimeSection(AlarmInfoBean.PirTimeSections pirTimeSections);

        /**
         * Called only after the device has accepted the config.
         */
        void onSaveSuccess(String successStr);
    }


    public interface Presenter extends IDRBaseContract.BasePresenter {

        /***
         * 获取配置
         * @param devId 设备ID
         * @param chn 通道ID
         */
        void getConfig(String devId, int chn);

        /***
         * 保存配置
         * @param devId 设备ID
         * @param chn 通道ID
         * @param enable 开关状态
         * @param duration 警触发时长
         */
        void saveConfig(String devId, int chn, boolean enable, float duration);

        /**
         * Changes only the config already loaded and takes effect on the next saveConfig.
         * startEndTime has the form "HH:mm-HH:mm".
         */
        void setPirTimeSectionOne(boolean enable, String startEndTime, int weekMask);

        /**
         * Same as setPirTimeSectionOne, for the second section.
         */
        void setPirTimeSectionTwo(boolean enable, String startEndTime, int weekMask);
    }
}
