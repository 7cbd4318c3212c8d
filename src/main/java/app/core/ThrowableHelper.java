/*
 * Adds one throwable to another as suppressed through PlatformSupport.IMPLEMENTATION, after both
 * arguments pass null checks.
 */
package app.core;

import java.lang.reflect.InvocationTargetException;

import platform.PlatformSupport;
import runtime.Checks;

/**
 * 将 aPreviousError 作为被抑制的异常添加到 aThrowable 上（两者为同一对象时忽略）
 */
class ThrowableHelper {

    public static void addSuppressed(Throwable aThrowable, Throwable aPreviousError)
            throws IllegalAccessException, InvocationTargetException {
        Checks.checkNotNullParameter(aThrowable, "<this>");
        Checks.checkNotNullParameter(aPreviousError, "exception");

        // The same object is skipped because Throwable.addSuppressed does not allow a throwable to
        // suppress itself.
        if (aThrowable != aPreviousError) {
            PlatformSupport.IMPLEMENTATION.addSuppressed(aThrowable, aPreviousError);
            }
        }

}
