// Stand-in for the vendor SDK struct Strings: a fixed table of C strings (video-square login addresses).
package com.lib.sdk.struct;

public class Strings {
    public byte[][] st_str = new byte[8][512];
}
