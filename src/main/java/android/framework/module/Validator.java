package android.framework.module;

/**
 * 校验者
 */
public interface Validator {
    /**
     * 校验
     * @return 是否正确
     */
    boolean check();
}
