/*
 * Holds a preset's id, drawable resource id and name, which the constructor sets and the three
 * getters return. The remaining package-private fields have no accessors here and start at 0, or
 * at null for Tgc.
 */
package com.obbebex.android.hermione.utils;

public class SononPreset {
    int id;
    int drawbleID;
    String presetName;

    int FrequencyIdx;
    int Dr;
    int CPRF;
    int PresistLevel;
    int GraymapIdx;
    int SRILevel;
    int CGain;
    int BThreas;
    int CThreas;
    int FocalLength;


    int ROISize;
    int Gain;

    int Angle;
    int Depth;
    int[] Tgc;

    public SononPreset(int id, int drawbleID, String presetName) {
        this.id = id;
        this.drawbleID = drawbleID;
        this.presetName = presetName;
    }

    public int getId() {
        return id;
    }

    public int getDrawbleID() {
        return drawbleID;
    }

    public String getPresetName() {
        return presetName;
    }
}
