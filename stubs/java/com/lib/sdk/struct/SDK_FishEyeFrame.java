// Stand-in for the vendor SDK struct SDK_FishEyeFrame: base of the fish-eye lens frames a fish-eye camera sends
// with its video (5526) and stores in its snapshots.
package com.lib.sdk.struct;

import com.basic.G;

import java.io.Serializable;
import java.util.Arrays;

public class SDK_FishEyeFrame implements Serializable {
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
