/*
 * Paging state holding only the record total. clear resets it to 0, and set copies it while
 * ignoring a null source.
 */
package android.framework.entity;

import java.io.Serializable;

/**
 * 分页信息
 */
public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 记录总数 */
    public int total;

    public Page() {
    }

    public void clear() {
        total = 0;
    }

    public void set(Page other) {
        if (other != null) {
            total = other.total;
        }
    }
}
