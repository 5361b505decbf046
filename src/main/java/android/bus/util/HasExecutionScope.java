/*
 * Lets an object store and return an arbitrary execution scope value.
 */
package android.bus.util;

/**
 * 主要是消息对象
 * 对象必须实现此接口
 */
public interface HasExecutionScope {
    void setExecutionScope(Object scope);

    Object getExecutionScope();
}
