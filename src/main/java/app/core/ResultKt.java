/*
 * Helpers for Object-encoded results. failure wraps a throwable in Result.Failure. throwOnFailure
 * rethrows the stored exception and lets any other value pass silently.
 */
package app.core;

import runtime.Checks;

/**
 * Kotlin type simulation: Result<T>
 */
public final class ResultKt {

    public static final Object failure(Throwable exception) {
        Checks.checkNotNullParameter(exception, "exception");

        return new Result.Failure(exception);
    }

    /**
     * 全局函数
     * 若参数是失败结果，则抛出其中保存的异常
     * @param aResult
     */
    public static final void throwOnFailure(Object aResult) {
        // rethrow is called with RuntimeException as T, so a checked exception can leave this
        // method without being declared. rethrow always throws, so its return value is never used.
        if (aResult instanceof Result.Failure) throw ResultKt.<RuntimeException>rethrow(((Result.Failure) aResult).exception);
    }

    // 不声明受检异常而直接抛出任意 Throwable
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable, checked or not, propagates unchanged.
        throw (T) thrown;
    }
}
