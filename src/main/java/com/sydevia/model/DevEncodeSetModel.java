/*
 * Holds a device's encode configuration beans and derives resolution masks and bit rates from them
 * for channel 0. Resolutions are indexes 0 to 20 into three parallel tables holding name, pixel
 * count and aspect ratio. A mask sets bit i when resolution i is allowed. Capability masks are
 * read from hex strings in mEncodeCapabilityInfo. The rate helpers pass the main stream's
 * compression, GOP and FPS from mSimplifyInfo to DevSDK, so both beans must be filled before those
 * methods are called.
 */
package com.sydevia.model;

import android.util.Log;

import com.basic.G;
import com.lib.DevSDK;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.sydevia.entity.ResolutionInfo;

import java.util.List;

public class DevEncodeSetModel
{
    public HandleConfigData<Object> mConfigData;
    
    public SystemInfoBean mSystemInfoBean;

    public NetCommon mNetCommon;
    
    public SimplifyEncodeBean mSimplifyInfo;

    public EncodeCapabilityBean mEncodeCapabilityInfo;

    public RecordParamBean mRecordInfo;

    public List<RecordParamBean> mRecordParamBean;

    public List<SimplifyEncodeBean> mSimplifyEncodeBean;
    
    public static int N_RESOLUTION_COUNT = 20;
    
    /**
     * Indexed by resolution index, in the same order as s_fps and s_scale.
     */
    public static final String[] s_res_str_0 = { "D1", "HD1", "BCIF", "CIF", "QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "ND1", "960H", "720P", "960P", "UXGA ", "1080P", "WUXGA", "2_5M", "3M", "5M", "1080N", "4M" };

    /**
     * Pixel count per resolution index; index 11 is 1280 * 720 = 921600.
     */
    public static final int[] s_fps = { 704 * 576, 352 * 576, 352 * 576, 352 * 288, 176 * 144, 640 * 480, 320 * 240, 480 * 480,
            160 * 128, 46080, 928 * 576, 1280 * 720, 1280 * 960, 1600 * 1200, 1920 * 1080, 1920 * 1200, 2635776, 3145728,
            5038848, 1280 * 810, 4085760 };

    /**
     * Width divided by height per resolution index; index 11 gives 1280 / 720, about 1.78.
     */
    public static final float[] s_scale = { (float) 704 / (float) 576, (float) 704 / (float) 288, (float) 352 / (float) 576,
            (float) 352 / (float) 288, (float) 176 / (float) 144, (float) 640 / (float) 480, (float) 320 / (float) 240, 1.0F,
            (float) 160 / (float) 128, (float) 720 / (float) 576, 1.6111112F, (float) 1280 / (float) 720, (float) 1280 / (float) 960,
            (float) 1600 / (float) 1200, (float) 1920 / (float) 1080, (float) 1920 / (float) 1200, 1.3295455F, 1.3333334F,
            1.3333334F, 0.8888889F, 1.768421F };

    public static final String CAPTURE_COMP_264 = "H.264";

    public static final String CAPTURE_COMP_265 = "H.265";

    public DevEncodeSetModel()
    { 
        
    }

    public int GetMainResMark()
    {
        // Stays 0 when no capability bean has been set.
        int nMainResMark = 0;
        if (mEncodeCapabilityInfo != null)
        {
            nMainResMark = G.getIntFromHex(mEncodeCapabilityInfo.ImageSizePerChannel[0]);
            if (nMainResMark == 0)
            {
                // fall back to the encode info mask
                nMainResMark = G.getIntFromHex(mEncodeCapabilityInfo.EncodeInfo.get(0).ResolutionMask);
            }
        }
        return nMainResMark;
    }

    /**
     * Returns the sub-stream resolutions allowed alongside main resolution nMainRes. Unlike
     * GetMainResMark, it needs mEncodeCapabilityInfo to be non-null.
     */
    public int GetSubResMark(int nMainRes)
    {
        long nExImage = G.getIntFromHex(mEncodeCapabilityInfo.ExImageSizePerChannelEx[0][nMainRes]);
        if (nExImage == 0)
        {
            // fall back to the combined encode info mask
            nExImage = G.getIntFromHex(mEncodeCapabilityInfo.CombEncodeInfo.get(0).ResolutionMask);
        }
        return (int) nExImage;
    }

    public int GetLastAbility(int nMaxPower, int nResIndex, int nRate)
    {
        // Encoding power left over after one stream. With nMaxPower 30000000, resolution 11 and
        // rate 25, it is 30000000 - 921600 * 25 = 6960000.
        return nMaxPower - GetResolutionSize(nResIndex) * nRate;
    }

    public int GetResolutionSize(int nRes)
    {
        // An index outside 0 to 20 falls back to index 0, which is 704 * 576 = 405504 pixels.
        return (nRes >= 0 && nRes <= 20) ? s_fps[nRes] : s_fps[0];
    }
    
    public int GetResMark(int nLastRate, int nSizePerPixel,int nOldResMark)
    {
        int nResMask = 0;
        // 剩余码率，的支持的分辨率
        for (int i = 0; i <= 20; i++)
        {
            // Keeps only those bits already set in nOldResMark whose pixel count times
            // nSizePerPixel fits in nLastRate. For old mask 0x801, nSizePerPixel 25 and nLastRate
            // 20000000, bit 0 stays (405504 * 25 = 10137600) and bit 11 goes (921600 * 25 =
            // 23040000), giving 1.
            if ((nOldResMark & 1 << i) != 0)
            {
                if (GetResolutionSize(i) * nSizePerPixel <= nLastRate)
                    nResMask |= 1 << i;
            }
        }
        
        return nResMask;
    }
    
    public int getCaptureComp(String captureComp)
    {
        int nCompression = 0;
        
        // The result comes from the main stream's compression string in mSimplifyInfo: H.264 gives
        // 7, H.265 gives 8, and anything else gives -1.
        if (mSimplifyInfo.MainFormat.Video.Compression.equals(DevEncodeSetModel.CAPTURE_COMP_264)) {
            nCompression = 7;
        } else if (mSimplifyInfo.MainFormat.Video.Compression.equals(DevEncodeSetModel.CAPTURE_COMP_265)) {
            nCompression = 8;
        } else {
            nCompression = -1;
        }
        
        return nCompression;
    }
    
    public int getMaxRate(int nResolution)
    {  
        // Quality 6 is passed here and quality 1 in getMinRate, while getNetRate takes the quality
        // from its caller. All three use the main stream's GOP and FPS and the device type from
        // DataCenter.
        return DevSDK.GetDefaultBitRate(getCaptureComp(mSimplifyInfo.MainFormat.Video.Compression), nResolution, 6, mSimplifyInfo.MainFormat.Video.GOP,
                mSimplifyInfo.MainFormat.Video.FPS, 0, DataCenter.Instance().mDevType);
    }

    public int getMinRate(int nResolution)
    {
        return DevSDK.GetDefaultBitRate(getCaptureComp(mSimplifyInfo.MainFormat.Video.Compression), nResolution, 1, mSimplifyInfo.MainFormat.Video.GOP,
                mSimplifyInfo.MainFormat.Video.FPS, 0, DataCenter.Instance().mDevType);
    }
    
    public int getNetRate(int nResolution,int nQuality)
    {
        return DevSDK.GetDefaultBitRate(getCaptureComp(mSimplifyInfo.MainFormat.Video.Compression), nResolution, nQuality, mSimplifyInfo.MainFormat.Video.GOP,
                mSimplifyInfo.MainFormat.Video.FPS, 0, DataCenter.Instance().mDevType);        
    }

    public String getCurShowRate(int rateKB)
    {
        // The value is divided by 8 before formatting, so 1024 becomes 128.
        int rate = rateKB / 8;
        return XUtils.getFileSize(rate);
    }
    
    public int getDevRate(int nPer, int nResolution)
    {
        int nRate = getMaxRate(nResolution);
        // Multiplying before dividing keeps small percentages from rounding away: a maximum of
        // 4096 at 50 gives 2048.
        return nRate * nPer / 100;
    }
    
    public boolean checkSubResRate(int[] params, int nResolution)
    {
        // params is both input and output. Slots 0 to 5 are overwritten with max encode power, the
        // sub mask for nResolution, nResolution, main FPS, sub resolution index and sub FPS. An
        // array that is null or shorter than 6 gives false without calling DevSDK.
        if (params != null && params.length >= 6) {
            params[0] = G.getIntFromHex(mEncodeCapabilityInfo.MaxEncodePowerPerChannel[0]);
            params[1] = G.getIntFromHex(mEncodeCapabilityInfo.ExImageSizePerChannelEx[0][nResolution]);
            
            params[2] = nResolution;
            params[3] = mSimplifyInfo.MainFormat.Video.FPS;
            
            params[4] = ResolutionInfo.GetIndex(mSimplifyInfo.ExtraFormat.Video.Resolution);
            params[5] = mSimplifyInfo.ExtraFormat.Video.FPS;
            
            return DevSDK.CheckSubResRate(params) > 0;
        }
        
        return false;
    }
    
    public int getMainMaxRate(int nResolution)
    {
        // These are the same max power and mask values that checkSubResRate writes into slots 0
        // and 1.
        int maxEncPower = G.getIntFromHex(mEncodeCapabilityInfo.MaxEncodePowerPerChannel[0]);
        int supportResMask = G.getIntFromHex(mEncodeCapabilityInfo.ExImageSizePerChannelEx[0][nResolution]);
        Log.d("DevEncodeSet", "maxEncPower = " +maxEncPower + "///supportResMask" + supportResMask + "///mainRes" + nResolution);
        return DevSDK.GetMainMaxRate(maxEncPower, supportResMask, nResolution, 0);
    }
}
