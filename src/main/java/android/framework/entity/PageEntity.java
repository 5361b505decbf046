/*
 * Pull result that also records the paging total. After the inherited parse, "$total" is read into
 * page with 0 as the fallback; null JSON leaves page unchanged.
 */
package android.framework.entity;

import android.json.JSONUtils;

import org.json.JSONObject;

/**
 * 分页数据实体: 总数读自 "$total"
 */
public class PageEntity extends PullEntity {

    private static final long serialVersionUID = 1L;

    public Page page = new Page();

    @Override
    public PageEntity parse(JSONObject jsonData) {
        super.parse(jsonData);
        if (jsonData != null) {
            page.total = JSONUtils.optInt(jsonData, "$total", 0);
        }
        return this;
    }
}
