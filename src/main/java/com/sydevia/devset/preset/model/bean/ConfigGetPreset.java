/*
 * Holds one preset's Id and PresetName for the config named JSON_NAME.
 */
package com.sydevia.devset.preset.model.bean;

public class ConfigGetPreset{
    public static final String JSON_NAME = "Uart.PTZPreset";

    public int Id;
    public String PresetName;
}
