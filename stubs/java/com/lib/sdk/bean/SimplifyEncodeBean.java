// Stand-in for the vendor SDK bean SimplifyEncodeBean (device JSON "Simplify.Encode", one entry per channel).
package com.lib.sdk.bean;

public class SimplifyEncodeBean {
    /** Main stream. */
    public FormatBean MainFormat;
    /** Extra (sub) stream. */
    public FormatBean ExtraFormat;
    /** Snapshots. */
    public FormatBean SnapFormat;

    public static class FormatBean {
        public boolean AudioEnable;
        public VideoBean Video;
    }

    public static class VideoBean {
        /** "H.264" or "H.265". */
        public String Compression;
        /** Resolution name. */
        public String Resolution;
        public int FPS;
        public int GOP;
        /** 1 (worst) .. 6 (best). */
        public int Quality;
        public int BitRate;
    }
}
