package com.selrotor.booster;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages the lock lets through for a while, such as the system Settings while the user grants
 * a permission there. The lock settings provider keeps it in step with the controller's list.
 */
public class UnlockExemptions {

    private static final UnlockExemptions INSTANCE = new UnlockExemptions();

    private final Set<String> packages = Collections.synchronizedSet(new HashSet<String>());

    public static UnlockExemptions getInstance() {
        return INSTANCE;
    }

    void add(String packageName) {
        packages.add(packageName);
    }

    void remove(String packageName) {
        packages.remove(packageName);
    }

    public boolean isExempted(String packageName) {
        return packageName != null && packages.contains(packageName);
    }
}
