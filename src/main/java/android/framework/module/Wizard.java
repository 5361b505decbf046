/*
 * Runs registered tasks in order from a chosen step, stopping at the first task that throws or
 * returns a negative result.
 */
package android.framework.module;

import android.framework.ResultMessage;
import android.log.Log;

import java.util.ArrayList;

/**
 * 向导: 按注册顺序执行一组任务
 * <pre>
 * 任务返回 null 或 result >= 0 的 ResultMessage 时继续下一步;
 * 返回 result < 0 或抛出异常时停止.
 * </pre>
 */
public class Wizard {

    private static final String TAG = "Wizard";

    /** 向导任务 */
    public static abstract class WizardTask {
        /**
         * @param flags 本任务的步骤序号
         */
        public abstract ResultMessage onWizard(int flags) throws Exception;
    }

    private final ArrayList<WizardTask> mTasks = new ArrayList<WizardTask>();

    /** 按顺序注册任务, 序号从 0 开始 */
    protected void registerWizardTask(WizardTask... tasks) {
        if (tasks != null) {
            for (WizardTask task : tasks) {
                // Null tasks are skipped, so a task's step number is its position among the
                // non-null ones.
                if (task != null) {
                    mTasks.add(task);
                }
            }
        }
    }

    /** 从第 step 步起依次执行任务 */
    protected void skipTo(int step) {
        // A negative step starts at 0; a step past the end runs nothing.
        for (int i = Math.max(step, 0); i < mTasks.size(); i++) {
            ResultMessage result;
            try {
                result = mTasks.get(i).onWizard(i);
            } catch (Exception e) {
                Log.e(TAG, e);
                return;
            }
            // With three tasks, if task 1 returns result -1, task 2 never runs.
            if (result != null && result.result < 0) {
                Log.i(TAG, "step %d stop: %d, %s", i, result.result, result.message);
                return;
            }
        }
    }
}
