/*
 * Keeps a usage table keyed by gate id and uses it to reorder gate lists so the most opened gates
 * come first. read loads the table for one user and home, and must come first because the file
 * path is built from those two values. tinkerUpGateMetas counts an opening, evaluation reports
 * when any gate has gained at least three openings since the last mend, mend records that point
 * and each gate's current index, and sort orders a list. The table-touching methods and the file
 * write all lock this instance, so the background writes queued by tinkerUpGateMetas and mend wait
 * until the table is free.
 */
package com.evtetec.smarthome.entrance;

import android.assist.Assert;
import android.assist.TextUtilz;
import android.assist.ThreadPoolManager;
import android.framework.IRuntime;
import android.framework.entity.Entity;
import android.framework.entity.FindJArray;
import android.framework.entity.FindJNode;
import android.io.FileUtils;
import android.support.v4.util.ArrayMap;

import com.evtetec.smarthome.entity.GetGateListEntity.GateMeta;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * <p>门禁元数据排序。
 */
public class GateMetaSorts {
    private static final String TAG = "GateMetaSorts";
    // 门禁配置目录
    private static final String PATH_GATE_SORT_CONFIG = "gsort";
    // 开门计数差值的最小触发次数（大于等于该值时需要排序）
    private static final int FLAG_UNLOCK_COUNT = 3;
    // 门禁使用计数表
    private final ArrayMap<String, GateCount> mGateCounts = new ArrayMap<>();
    // 用户名
    private String mUserName;
    // 小区编号
    private String mHomeId;
    // 上次开门的门禁位置
    private int mLastPosition;

    /**
     * <p>获得上次开门的门禁位置。
     * @return 上次开门的门禁位置。
     */
    public int getLastPosition() {
        return mLastPosition;
    }

    /**
     * <p>设置上次开门的门禁位置。
     * @param position  上次开门的门禁位置。
     */
    public void setLastPosition(int position) {
        mLastPosition = position;
    }

    /**
     * <p>评估是否需要排序。
     *
     * @param gateMetaList 被评估的门禁元数据集合。
     * @return 如果需要排序，则返回<code>true</code>；否则返回<code>false</code>。
     */
    public synchronized boolean evaluation(List<GateMeta> gateMetaList) {
        boolean result = false;

        if (Assert.notEmpty(gateMetaList)) {
            for (GateMeta gateMeta : gateMetaList) {
                if (gateMeta == null || !Assert.notEmpty(gateMeta.gateId)) {
                    continue;
                }

                // An unseen id gets a fresh entry with count and actionCount both 0, so its
                // difference is 0 and it cannot trigger a sort.
                GateCount gateCount = obtainGateCount(gateMeta.gateId);
                // The scan stops at the first gate that reaches the threshold.
                if (gateCount != null && (gateCount.count - gateCount.actionCount) >= FLAG_UNLOCK_COUNT) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * <p>统计门禁元数据信息。
     *
     * @param gateMetaList 待统计的门禁元数据集合。
     *
     * @return 如果门禁位置有变更，则返回<code>true</code>；否则返回<code>false</code>。
     */
    public synchronized boolean mend(List<GateMeta> gateMetaList) {
        boolean result = false;
        if (Assert.notEmpty(gateMetaList)) {
            int size = gateMetaList.size();
            for (int i = 0; i < size; i++) {
                GateMeta gateMeta = gateMetaList.get(i);
                if (gateMeta == null || !Assert.notEmpty(gateMeta.gateId)) {
                    continue;
                }

                GateCount gateCount = obtainGateCount(gateMeta.gateId);
                if (gateCount != null) {
                    // Syncing actionCount to count sets the difference to 0, so evaluation returns
                    // false for this gate until three more openings are counted.
                    gateCount.actionCount = gateCount.count;
                    // i is the list index, and skipped null entries still use up positions. For
                    // example, a gate stored at index 2 and now found at index 0 makes the result
                    // true and stores 0.
                    if (gateCount.lastPosition != i) {
                        result |= true;
                        gateCount.lastPosition = i;
                    }
                }
            }

            // The updated table is persisted on a pool thread; because write is synchronized, it
            // blocks until this method releases the lock.
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    write();
                }
            });
        }

        return result;
    }

    /**
     * <p>排序。
     *
     * @param gateMetaList 门禁元数据。
     */
    public synchronized void sort(List<GateMeta> gateMetaList) {
        if (Assert.notEmpty(gateMetaList)) {
            // The sort happens in place, and the comparator may add entries for ids it has not
            // seen before.
            Collections.sort(gateMetaList, mGateCountComparator);
        }
    }

    /**
     * <p>提升门禁元数据权重。
     *
     * @param gateMeta  门禁元数据。
     */
    public synchronized void tinkerUpGateMetas(GateMeta gateMeta) {
        if (gateMeta != null) {
            GateCount gateCount = obtainGateCount(gateMeta.gateId);
            if (gateCount != null) {
                gateCount.count++;
            }
        }
        // The table is persisted even when nothing was counted, such as for a null meta or an
        // empty id.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                write();
            }
        });
    }

    /**
     * <p>获得门禁配置文件。
     *
     * @return 门禁配置文件。
     */
    private File getFile() {
        // The path appends gsort, the user name and the home id, so each user and home pair gets
        // its own file; read must set both fields before any write.
        return IRuntime.createBinFilePathBuilder()
                .append(PATH_GATE_SORT_CONFIG)
                .append(mUserName)
                .append(mHomeId)
                .toFile();
    }

    /**
     * <p>加载门禁配置信息。
     *
     * @param userName  用户名。
     * @param homeId 家庭编号。
     */
    public synchronized void read(String userName, String homeId) {
        mUserName = userName;
        mHomeId = homeId;
        // The old table is dropped before loading, so counts from another user or home are never
        // mixed in; a missing file leaves the table empty.
        mGateCounts.clear();
        File file = getFile();
        if (FileUtils.exists(file)) {
            GateCountEntity gateCountEntity = ((GateCountEntity) new GateCountEntity().parse(file, true));
            if (gateCountEntity != null && Assert.notEmpty(gateCountEntity.gateCounts)) {
                for (GateCount gateCount : gateCountEntity.gateCounts) {
                    if (gateCount != null) {
                        // Null entries are skipped, and a later entry with the same gate id
                        // replaces an earlier one.
                        mGateCounts.put(gateCount.gateId, gateCount);
                    }
                }
            }
        }
    }

    /**
     * <p>把门禁配置信息写入文件。
     */
    private synchronized void write() {
        // An empty table writes nothing, so the file keeps its earlier content.
        if (Assert.notEmpty(mGateCounts)) {
            GateCountEntity gcEntity = new GateCountEntity();
            gcEntity.homeId = mHomeId;
            gcEntity.gateCounts = new ArrayList<>(mGateCounts.size());
            Set<String> keySet = mGateCounts.keySet();
            for (String key : keySet) {
                if (Assert.notEmpty(key)) {
                    // obtainGateCount returns the existing entry here because every key came from
                    // the table itself.
                    gcEntity.gateCounts.add(obtainGateCount(key));
                }
            }

            JSONObject jsonObject = gcEntity.toJSONObject();
            if (jsonObject != null) {
                // The JSON text is passed through TextUtilz.toFake before it is written.
                FileUtils.write(getFile(), TextUtilz.toFake(jsonObject.toString()));
            }
        }
    }

    /**
     * <p>到门禁使用计数表里取门禁使用计数结构体，如果不存在，则创建新的。
     *
     * @param gateId 门禁号。
     *
     * @return 门禁计数结构体；门禁号为空时返回<code>null</code>。
     */
    private GateCount obtainGateCount(String gateId) {
        GateCount gateCount = null;

        // Ids failing Assert.notEmpty get null back and add nothing to the table.
        if (Assert.notEmpty(gateId)) {
            gateCount = mGateCounts.get(gateId);
            if (gateCount == null) {
                gateCount = new GateCount(gateId, 0);
                mGateCounts.put(gateId, gateCount);
            }
        }

        return gateCount;
    }

    /**
     * <p>根据门禁号获得门禁使用次数。
     */
    private long getCount(String gateId) {
        // Returns 0 when obtainGateCount gives null; like every lookup, it adds a zero-count entry
        // for a new id.
        GateCount gateCount = obtainGateCount(gateId);
        return gateCount != null ? gateCount.count : 0;
    }

    /**
     * <p>门禁计数实体
     */
    public static class GateCountEntity extends Entity {
        private static final long serialVersionUID = 1;
        @FindJNode(jpath = "$hi")
        public String homeId;
        @FindJArray(jpath = "/gc", meta = GateCount.class)
        public ArrayList<GateCount> gateCounts;
    }

    /**
     * <p>门禁计数结构体。
     */
    public static class GateCount extends Entity {
        private static final long serialVersionUID = 1;
        @FindJNode(jpath = "$gi")
        public String gateId;
        @FindJNode(jpath = "$c")
        public long count;
        /**
         * Holds the value of count at the last mend; count minus this is what evaluation compares
         * with FLAG_UNLOCK_COUNT.
         */
        @FindJNode(jpath = "$ac")
        public long actionCount;
        /**
         * Holds the list index recorded by mend, which mend compares against to detect a changed
         * order.
         */
        @FindJNode(jpath = "$lp")
        public int lastPosition;

        public GateCount() {
        }

        public GateCount(String gateId, long count) {
            this.gateId = gateId;
            this.count = count;
        }
    }

    /**
     * <p>门禁元数据比较器。
     */
    private final Comparator<GateMeta> mGateCountComparator = new Comparator<GateMeta>() {
        @Override
        public int compare(GateMeta lhs, GateMeta rhs) {
            int result = 0;
            if (lhs != null && rhs != null) {
                GateCount rgc = obtainGateCount(rhs.gateId);
                GateCount lgc = obtainGateCount(lhs.gateId);
                if (rgc != null && lgc != null) {
                    // A higher count sorts first: lhs count 5 and rhs count 2 give 2 - 5 = -3, so
                    // lhs goes ahead.
                    long temp = rgc.count - lgc.count;
                    if (temp == 0) {
                        // On equal counts the smaller actionCount goes first; for example, 1
                        // against 4 gives -3.
                        result = (int) (lgc.actionCount - rgc.actionCount);
                    } else {
                        result = (int) temp;
                    }
                } else if (lgc != null) {
                    // A meta whose id yields an entry sorts ahead of one whose id yields none.
                    result = -1;
                } else if (rgc != null) {
                    result = 1;
                }
            } else if (lhs != null) {
                // Non-null metas sort ahead of null ones, and two nulls compare equal.
                result = -1;
            } else if (rhs != null) {
                result = 1;
            }
            return result;
        }
    };
}
