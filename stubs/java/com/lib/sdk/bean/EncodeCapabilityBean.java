// Stand-in for the vendor SDK bean EncodeCapabilityBean (device JSON "EncodeCapability"). All masks
// and powers are hex strings such as "0x000001FF".
package com.lib.sdk.bean;

import java.util.List;

public class EncodeCapabilityBean {
    /** Main-stream resolution mask per channel. */
    public String[] ImageSizePerChannel;
    /** Per channel, the extra-stream resolution mask for each main-stream resolution index. */
    public String[][] ExImageSizePerChannelEx;
    /** Encoder power per channel. */
    public String[] MaxEncodePowerPerChannel;
    public List<EncodeInfoBean> EncodeInfo;
    public List<EncodeInfoBean> CombEncodeInfo;

    public static class EncodeInfoBean {
        public String ResolutionMask;
    }
}
