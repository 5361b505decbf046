package android.bus;

/**
 * 需要发送给EventBus消息的客户端类需要实现此接口，收尾工作
 */

public interface OnEBArrivedListener {

}
