package com.elrinix.chang.features.solo.config.pojo;

/**
 * The chord accompaniment chosen: instrument, category and play style, with their names.
 */
public class ChordPlayInfo {
    public String instruments;
    public String instrumentsName;
    public String category;
    public String categoryName;
    public String playStyle;
    public String playStyleName;
}
