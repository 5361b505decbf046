/*
 * Mutable two-string entry whose fields are filled through setters; it declares no getters.
 */
package com.evtetec.smarthome.component.pysortlistview;

/**
 * 按拼音排序的列表的一项：名称和 id
 */
public class SortModel {
    private String name;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
