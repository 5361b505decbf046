/*
 * Holds a list of residence options, each a ResideItemMeta with a code and a name. Both parse
 * overrides call the base parse and return this under their own type.
 */
package com.evtetec.smarthome.entity;

import android.assist.Assert;
import android.framework.entity.Entity;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.reflect.Inner;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResideOptionEntity extends PullEntity {
    private static final long serialVersionUID = 1L;

    public ArrayList<ResideItemMeta> resideItemMetaList;

    @Override
    public ResideOptionEntity parse(JSONObject jsonData) {
        super.parse(jsonData);
        return this;
    }

    @Inner
    public class ResideItemMeta extends Entity {
        private static final long serialVersionUID = 1L;

        @FindJNode
        public String code;

        @FindJNode
        public String name;

        @Override
        public ResideItemMeta parse(JSONObject jsonData) {
            super.parse(jsonData);
            return this;
        }

        /**
         * True only when both code and name are non-empty; if either one is missing, the item
         * counts as empty.
         */
        public boolean notEmpty() {
            return Assert.notEmpty(code) && Assert.notEmpty(name);
        }
    }
}
