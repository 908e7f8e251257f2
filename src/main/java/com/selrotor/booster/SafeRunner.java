/*
 * Runs a task and swallows what it throws, but in debug mode rethrows a missing method or any
 * other failure as RuntimeException.
 */
package com.selrotor.booster;

public class SafeRunner {
    public static void runSafely(Runnable runnable, String missingClass, String missingMethod) {
        try {
            runnable.run();
        } catch (NoClassDefFoundError e) {
            Logger3.i(missingClass);
        } catch (NoSuchMethodError e) {
            if (Logger3.isDebugging()) {
                throw new RuntimeException(missingMethod, e);
            }
        } catch (Throwable e) {
            if (Logger3.isDebugging()) {
                throw new RuntimeException(e);
            }
        }

    }
}
