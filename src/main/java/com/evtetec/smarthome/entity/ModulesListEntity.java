/*
 * Holds two lists of module entries, one taken from the /community array and one from /mall. Each
 * element is a ModuleData with code, name, icon and url strings. parse defers to the base class
 * and returns this typed as ModulesListEntity, so callers need no cast.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.reflect.Inner;

import java.util.ArrayList;

import org.json.JSONObject;

public class ModulesListEntity extends PullEntity {
    private static final long serialVersionUID = 1L;

    @FindJArray(jpath = "/community", meta = ModuleData.class)
    public ArrayList<ModuleData> communityModuleList;

    @FindJArray(jpath = "/mall", meta = ModuleData.class)
    public ArrayList<ModuleData> mallModuleList;

    @Override
    public ModulesListEntity parse(JSONObject jsonData) {
        super.parse(jsonData);
        return this;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing ModulesListEntity.
     */
    @Inner
    public class ModuleData extends Entity {
        private static final long serialVersionUID = 1L;

        @FindJNode
        public String code;
        @FindJNode
        public String name;
        @FindJNode
        public String icon;
        @FindJNode
        public String url;
    }
}
