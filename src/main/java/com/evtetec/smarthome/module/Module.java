/*
 * Holds two static SeviceEntity lists of ModuleMeta: the control entity for Subject.DEVICE and the
 * service entity for Subject.SEVICE. It answers lookups over them by action, or by parent and
 * flag. clear drops both entities, and CacheManager.clearAll calls it.
 */
package com.evtetec.smarthome.module;

import android.assist.Assert;

import com.evtetec.smarthome.entity.SeviceEntity;
import com.evtetec.smarthome.entity.SeviceEntity.ModuleMeta;

import java.util.ArrayList;

public final class Module {

    private static SeviceEntity sSeviceEntity;

    private static SeviceEntity sControlEntity;

    public enum Subject {
        NONE(0),
        DEVICE(1),
        SEVICE(2);

        public final int value;

        Subject(int subject) {
            value = subject;
        }
    }

    public static void getControlModules() {

    }

    public static void getSeviceModules() {
    }

    public static boolean clear() {
        // An entity is emptied and released only when its module list is non-empty; a non-null
        // entity with an empty list stays set. The method returns true in every case.
        if (notEmpty(sSeviceEntity)) {
            sSeviceEntity.moduleMetaList.clear();
            sSeviceEntity.moduleMetaList = null;
            sSeviceEntity = null;
        }
        if (notEmpty(sControlEntity)) {
            sControlEntity.moduleMetaList.clear();
            sControlEntity.moduleMetaList = null;
            sControlEntity = null;
        }
        return true;
    }

    private static boolean notEmpty(SeviceEntity sevice) {
        return sevice != null && Assert.notEmpty(sevice.moduleMetaList);
    }

    private static SeviceEntity getSeviceEntity(Subject subject) {
        // NONE maps to no entity, which makes both lookups below return null.
        return subject == Subject.DEVICE ? sControlEntity :
                (subject == Subject.SEVICE ? sSeviceEntity : null);
    }

    /**
     * A linear scan that returns the first non-null module whose moduleAction equals action; the
     * result is null when action is empty, when the entity is missing or empty, or when nothing
     * matches.
     */
    public static ModuleMeta getModuleByAction(Subject subject, String action) {
        SeviceEntity sevice = getSeviceEntity(subject);
        ModuleMeta module = null;
        if (Assert.notEmpty(action) && notEmpty(sevice)) {
            int frameSize = sevice.moduleMetaList.size();
            for (int i = 0; i < frameSize; i++) {
                ModuleMeta tModule = sevice.moduleMetaList.get(i);
                if (tModule != null && action.equals(tModule.moduleAction)) {
                    module = tModule;
                    break;
                }
            }
        }
        return module;
    }

    public static ArrayList<ModuleMeta> getModuleByParent(Subject subject, String parent) {
        return getModuleByParent(subject, parent, 0);
    }

    /**
     * Returns null when the entity is missing or empty; otherwise it returns a list, possibly
     * empty, of the modules whose moduleFlag equals flag and whose parent matches. An empty parent
     * selects modules whose own parent is empty, and any other value needs an equal string; for
     * example, a null parent with flag 0 collects the root modules flagged 0, in list order.
     */
    public static ArrayList<ModuleMeta> getModuleByParent(Subject subject, String parnet, int flag) {
        SeviceEntity sevice = getSeviceEntity(subject);
        ModuleMeta tModule;
        ArrayList<ModuleMeta> moduleList = null;
        if (notEmpty(sevice)) {
            int frameSize = sevice.moduleMetaList.size();
            moduleList = new ArrayList<>(frameSize);
            for (int i = 0; i < frameSize; i++) {
                tModule = sevice.moduleMetaList.get(i);
                if (tModule != null && tModule.moduleFlag == flag) {
                    if (Assert.isEmpty(parnet)) {
                        if (Assert.isEmpty(tModule.parent)) {
                            moduleList.add(tModule);
                        }
                    } else {
                        if (parnet.equals(tModule.parent)) {
                            moduleList.add(tModule);
                        }
                    }
                }
            }
        }
        return moduleList;
    }

}
