package net.vallara.autopilot.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module of the autopilot provider with the provider method it answers and the extras it
 * reads. ModuleInitializer registers each marked module under its method name.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Fetcher {
    String methodName();

    String[] extraNames() default {};
}
