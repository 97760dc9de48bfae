/*
 * Holds one dictionary entry made of a sort key, a label and a value. All three can be set, but
 * only dictLabel and dictValue have getters, so dictSort cannot be read back through this class.
 */
package com.brinodex.app.bean;

import java.io.Serializable;

/** 字典项 */
public class MigrationStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    private int dictSort;
    private String dictLabel;
    private String dictValue;

    public String getDictLabel() { return dictLabel; }
    public String getDictValue() { return dictValue; }

    public void setDictSort(int dictSort) { this.dictSort = dictSort; }
    public void setDictLabel(String dictLabel) { this.dictLabel = dictLabel; }
    public void setDictValue(String dictValue) { this.dictValue = dictValue; }
}
