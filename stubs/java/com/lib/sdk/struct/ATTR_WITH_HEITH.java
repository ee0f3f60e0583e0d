// Stand-in for the vendor SDK struct ATTR_WITH_HEITH: a player's picture size (player attribute 10008).
package com.lib.sdk.struct;

public class ATTR_WITH_HEITH {
    public float st_0_width;
    public float st_1_height;
}
