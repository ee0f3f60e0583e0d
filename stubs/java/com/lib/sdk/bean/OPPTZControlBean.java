// Stand-in for the vendor SDK bean OPPTZControlBean (device command "OPPTZControl").
package com.lib.sdk.bean;

public class OPPTZControlBean {
    /** "SetPreset", "GotoPreset", "ClearPreset", "SetPresetName". */
    public String Command;
    public ParameterBean Parameter = new ParameterBean();

    public static class ParameterBean {
        public int Channel;
        public int Preset;
        public String PresetName;
    }
}
