/*
 * Static logging front that forwards calls to the sinks in activeSinks. tag stores a tag in each
 * sink's per-thread slot and returns broadcast, whose log and logError pass every call on to each
 * sink.
 */
package app.log;

import java.util.ArrayList;
import java.util.List;

public final class AppLog {//静态类
    private static final List<LogSink> sinks = new ArrayList<>();
    private static final LogSink[] emptySinks = new LogSink[0];
    private static final LogSink broadcast = new LogSink(){//默认实例
        @Override
        public void log(String tag,Object... content){
            // Each loop reads the volatile array once, so replacing activeSinks during a call does
            // not disturb the loop.
            for (LogSink sink : activeSinks) {
                sink.log(tag,content);
            }
        }
        @Override
        public void logError(String tag,Object... content){
            for (LogSink sink : activeSinks) {
                sink.logError(tag,content);
            }
        }
    };
    static volatile LogSink[] activeSinks = emptySinks;

    public static LogSink tag(String tag){
        for (LogSink sink : activeSinks) {
            sink.threadTag.set(tag);
        }
        return broadcast;
    }

    public abstract static class LogSink {
        public abstract void log(String tag,Object... content);//打印调用
        public abstract void logError(String tag,Object... content);//打印错误
        final ThreadLocal<String> threadTag = new ThreadLocal<>();
    }
}
