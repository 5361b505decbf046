/*
 * Parses a list of module descriptors from the /module_list array into ModuleMeta items. Each
 * ModuleMeta fills its fields by hand from $-prefixed keys. It converts the type int through
 * Constants.Mode.from and the subject int by matching it against Module.Subject values. check()
 * accepts an item only when its type is not NONE and it has a code and an action. isUIConflict
 * builds on check() and the subject, while equals and hashCode share one key, the toString text.
 */
package com.evtetec.smarthome.entity;

import android.assist.Assert;
import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;
import android.json.JSONUtils;
import android.reflect.Inner;

import com.smarthome.common.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class SeviceEntity extends PullEntity {
    private static final long serialVersionUID = 1L;

    @FindJArray(jpath = "/module_list", meta = ModuleMeta.class)
    public ArrayList<ModuleMeta> moduleMetaList;

    @Override
    public SeviceEntity parse(JSONObject jsonData) {
        super.parse(jsonData);
        return this;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing SeviceEntity.
     */
    @Inner
    public class ModuleMeta extends Entity {
        private static final long serialVersionUID = 1L;

        @FindJNode(jpath = "$parent_module_code")
        public String parent;
        @FindJNode(jpath = "$module_code")
        public String moduleCode;
        @FindJNode(jpath = "$module_name")
        public String moduleName;
        @FindJNode(jpath = "$module_icon")
        public String moduleIcon;
        @FindJNode(jpath = "$mudule_menu_icon")
        public String muduleMenuIcon;
        @FindJNode(jpath = "$module_describe")
        public String moduleDescribe;
        @FindJNode(jpath = "$module_type")
        public Constants.Mode moduleType;
        @FindJNode(jpath = "$module_action")
        public String moduleAction;
        @FindJNode(jpath = "$module_file")
        public String moduleFile;
        @FindJNode(jpath = "$module_flag")
        public int moduleFlag;
        @FindJNode(jpath = "$package_name")
        public String packageName;
        @FindJNode(jpath = "$subject")
        public com.evtetec.smarthome.module.Module.Subject subject;

        /**
         * Reads every key by hand rather than relying on the annotations. A null jsonData leaves
         * all fields unchanged. subject is the Subject whose value is the int read; an unknown
         * value leaves it null.
         */
        @Override
        public ModuleMeta parse(JSONObject jsonData) {
            if (jsonData != null) {
                parent = JSONUtils.optString(jsonData, "$parent_module_code");
                moduleCode = JSONUtils.optString(jsonData, "$module_code");
                moduleName = JSONUtils.optString(jsonData, "$module_name");
                moduleIcon = JSONUtils.optString(jsonData, "$module_icon");
                muduleMenuIcon = JSONUtils.optString(jsonData, "$mudule_menu_icon");
                moduleDescribe = JSONUtils.optString(jsonData, "$module_describe");
                // from maps the raw int to a Mode; check() later rejects the NONE result.
                moduleType = Constants.Mode.from(JSONUtils.optInt(jsonData, "$module_type"));
                moduleAction = JSONUtils.optString(jsonData, "$module_action");
                moduleFile = JSONUtils.optString(jsonData, "$module_file");
                moduleFlag = JSONUtils.optInt(jsonData, "$module_flag");
                packageName = JSONUtils.optString(jsonData, "$package_name");
                int subjectValue = JSONUtils.optInt(jsonData, "$subject");
                // The loop does not break, so if several Subject constants share a value, the last
                // one in values() order is kept.
                for (com.evtetec.smarthome.module.Module.Subject s : com.evtetec.smarthome.module.Module.Subject.values()) {
                    if (s.value == subjectValue) {
                        subject = s;
                    }
                }
            }
            return this;
        }

        /**
         * All three conditions must hold: for example, a meta with a code and an action but type
         * NONE still fails.
         */
        @Override
        public boolean check() {
            return moduleType != Constants.Mode.NONE && Assert.notEmpty(moduleCode) && Assert.notEmpty(moduleAction);
        }

        /**
         * Two metas conflict when both pass check() and carry the same subject. Two null subjects
         * also compare equal, so those conflict too. A null or invalid argument, or an invalid
         * receiver, gives false.
         */
        public boolean isUIConflict(ModuleMeta meta) {
            return check() && meta != null && meta.check() && subject == meta.subject;
        }

        /**
         * Equality compares toString() output, so the fields it omits, packageName and subject, do
         * not affect it; two metas that differ only in those are equal.
         */
        @Override
        public boolean equals(Object o) {
            return Assert.isInstanceOf(ModuleMeta.class, o) && toString().equals(((ModuleMeta) o).toString());
        }

        /**
         * Hashes the same string that equals compares, so equal metas always get equal hash codes.
         */
        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        /**
         * Lists parent through moduleFlag, leaving out packageName and subject, which also shapes
         * equals and hashCode. A null field appears as the text null.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("META: ");
            builder.append("parent: ").append(parent).append(", moduleCode: ").append(moduleCode)
                    .append(", moduleName: ").append(moduleName).append(", moduleIcon: ").append(moduleIcon)
                    .append(", muduleMenuIcon: ").append(muduleMenuIcon).append(", moduleDescribe: ").append(moduleDescribe)
                    .append(", moduleType: ").append(moduleType).append(", moduleAction: ").append(moduleAction)
                    .append(", moduleFile: ").append(moduleFile).append(", moduleFlag: ").append(moduleFlag);
            return builder.toString();
        }
    }
}
