// Stand-in for the vendor SDK struct SDK_FishEyeFrame: base of the fish-eye lens frames a fish-eye camera sends
// with its video (5526) and stores in its snapshots; the three kinds (HW, SW, CM) hold the same fields.
package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;
import java.util.Arrays;

public class SDK_FishEyeFrame implements Serializable {
    public int st_0_version;
    /** 1, 2 = 360 degree lens; 3 = 180 degree lens */
    public int st_1_lensType;
    public int st_2_centerOffsetX;
    public int st_3_centerOffsetY;
    public int st_4_radius;
    public int st_5_imageWidth;
    public int st_6_imageHeight;
    public int st_7_viewAngle;
    public int st_8_viewMode;

    /** Frames are equal when they are of the same kind and hold the same bytes. */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(G.ObjToBytes(this), G.ObjToBytes(o));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(G.ObjToBytes(this));
    }
}
