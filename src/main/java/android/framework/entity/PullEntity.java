package android.framework.entity;

import android.framework.pullover.Pullover;


/**
 * 拉取数据实体: 服务器返回的 result(0 为成功) 与 message
 */
public class PullEntity extends Entity {

    private static final long serialVersionUID = 1L;

    /** 结果码, 0 为成功; 未解析(新建)时为 -999, 无结果 */
    @FindJNode(jpath = "$result")
    public int result = -999;

    /** 结果信息 */
    @FindJNode(jpath = "$message")
    public String message;

    /** 缓存有效时长(ms), 大于 0 时缓存返回的 JSON */
    public long intervalTime;

    /** 拉取标记, 由拉取器带回 */
    public Pullover.PullFlag pullFlag;

    @Override
    public boolean check() {
        return super.check() && result == 0;
    }
}
