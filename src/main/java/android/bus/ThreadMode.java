package android.bus;

/**
 * 运行模式线程
 */
public enum ThreadMode {
    // The handler (subscriber) is not invoked in a specific thread. Event posting
    // thread does that.
    PostThread,

    // The handler (subscriber) is invoked in main thread of the application
    MainThread,

    // The subscriber is invoked in a background thread. If posting occurs in that
    // background thread, the handler will be invoked in that very thread. Otherwise
    // a new background thread will be used.
    BackgroundThread,

    // The handler is invoked in a separate thread.
    Async
}
