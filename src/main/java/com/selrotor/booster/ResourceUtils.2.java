package com.selrotor.booster;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ResourceUtils {
    
    /**
     * Returns 0 when the name is not found or the lookup throws; 0 is never a valid resource id.
     */
    public static int getStringResourceId(Context context, String resourceName) {
        int resourceId = 0;
        try {
            // Look up the string resource in the application package
            resourceId = context.getResources().getIdentifier(
                resourceName, 
                "string", 
                context.getPackageName()
            );
        } catch (Exception e) {
            // Lookup failed - returns 0
            ThrowableExtension.YP(e);
        }
        return resourceId;
    }
}
