package com.sydevia.devset.IDR.advanced;

import android.support.annotation.NonNull;

import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * Contract between the advanced settings screen and its presenter. Each View callback delivers one
 * device value.
 */
public class AdvancedContract {

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devSn, int chn);

        /**
         * chn is the device channel, and the activity always passes 0.
         */
        void saveConfig(String devSn, int chn, @NonNull SaveBean saveBean);
    }

    /**
     * Positions passed to the quality, type, priority and wake callbacks index the spinner label
     * arrays directly. Their order must stay in step with the codes listed below.
     */
    public interface View extends IDRBaseContract.BaseView<Presenter> {

        /**
         * After this is called, the activity clears its modified flag and closes.
         */
        void onSaveSuccess();

        /**
         * 录像时长
         *
         * @param length
         */
        void onUpdateRecordLength(int length);

        /**
         * 录像质量
         * 0->差
         * 1->较差
         * 2->一般
         * 3->好
         * 4->较好
         * 5->最好
         *
         * @param position
         */
        void onUpdateRecordQuality(int position);

        /**
         * 录像模式：
         * 0 -> 始终录像
         * 1 -> 智能录像
         *
         * @param type
         */
        void onUpdateRecordType(int type);

        /**
         * 抓拍质量
         * 0->差
         * 1->较差
         * 2->一般
         * 3->好
         * 4->较好
         * 5->最好
         *
         * @param position
         */
        void onUpdateCaptureQuality(int position);

        /**
         * 抓拍优先
         * 0->关闭
         * 1->自动模式
         *
         * @param position
         */
        void onUpdateCapturePriority(int position);

        /**
         * wifi唤醒方式
         * 0->随设备唤醒
         * 1->智能唤醒
         *
         * @param position
         */
        void onUpdateWifiWake(int position);

        /**
         * 外接电源时的唤醒方式
         * 0->始终唤醒
         * 1->智能唤醒
         *
         * @param type
         */
        void onUpdateExternalPower(int type);

        /**
         * 推送间隔(秒)
         * <=10 -> 10
         * <=30 -> 30
         * <=120 -> 120
         *
         * @param intervals
         */
        void onUpdatePushIntervals(int intervals);

        /**
         * 低电量推送
         *
         * @param enable
         */
        void onUpdateBatteryPush(boolean enable);

        /**
         * PIR视频录制时长(秒)
         * <=5 -> 5
         * <=10 -> 10
         * <=15 -> 15
         *
         * @param length
         */
        void onUpdatePIRRecordLength(int length);

        /**
         * 录像文件本地保存
         *
         * @param enable
         */
        void onUpdateRecordLocalSave(boolean enable);

        /**
         * 抓拍文件本地保存
         *
         * @param enable
         */
        void onUpdateCaptureLocalSave(boolean enable);

        /**
         * The activity shows a value of 0 or less as no SD card.
         */
        void onUpdateStorage(int storge);

        /**
         * 强制休眠时长 ,单位分钟, 0为不强制休眠
         * @param shutDown
         */
        void onUpdateShutDownMode(int shutDown);

        /**
         * Notify灯开关
         * @param enable
         */
        void onUpdateNotifyLight(boolean enable);


    }
}
