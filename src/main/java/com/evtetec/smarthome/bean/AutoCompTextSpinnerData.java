/*
 * Mutable holder for one auto-complete suggestion, keeping an id, the text shown and a separate
 * text to match against; only setters are declared.
 */
package com.evtetec.smarthome.bean;

/**
 * 自动补全下拉框的一项：id、显示的文字和搜索用的文字
 */
public class AutoCompTextSpinnerData {
    private String id;
    private String showName;
    private String searchName;

    public void setId(String id) {
        this.id = id;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }
}
