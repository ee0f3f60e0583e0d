/*
 * Serializable preset record with a name, picture path, ID and linked sensor ID; equals and
 * hashCode use only presetId, so beans with the same ID count as one.
 */
package com.sydevia.devset.preset.model.bean;

import java.io.Serializable;

public class PresetBean implements Serializable {
    public String name;
    public String imgPath;
    public int presetId;
    public String linkedSensor = "";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PresetBean that = (PresetBean) o;

        return presetId == that.presetId;

    }

    @Override
    public int hashCode() {
        return presetId;
    }
}
