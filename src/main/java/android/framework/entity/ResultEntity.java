package android.framework.entity;

/**
 * 通用结果实体: {result, message}
 */
public class ResultEntity extends PullEntity {

    private static final long serialVersionUID = 1L;

    /** 复制另一实体的 result 与 message */
    public void set(PullEntity other) {
        if (other != null) {
            result = other.result;
            message = other.message;
        }
    }
}
