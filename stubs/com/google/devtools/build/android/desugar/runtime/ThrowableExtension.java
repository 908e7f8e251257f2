// Stand-in for the desugar runtime's ThrowableExtension (com.google.devtools.build.android.desugar.runtime),
// which backports Throwable members to old Android releases; here each call goes to the JDK's own.
package com.google.devtools.build.android.desugar.runtime;

/**
 * Throwable helpers as the desugared code calls them, delegating to {@link Throwable}.
 */
public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    /** The same printStackTrace under the shorter name that part of the code calls. */
    public static void YP(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void addSuppressed(Throwable throwable, Throwable suppressed) {
        throwable.addSuppressed(suppressed);
    }
}
