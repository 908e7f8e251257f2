/*
 * Process-wide access point that forwards launch-info queries to a replaceable LaunchInfoSource,
 * starting with the fixed values of LaunchInfoStub.
 */
package com.selrotor.booster;

public class LaunchInfoProvider {
    private static volatile LaunchInfoProvider instance = null;

    private LaunchInfoSource source = new LaunchInfoStub();

    private LaunchInfoProvider(){
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static LaunchInfoProvider getInstance(){
        if(instance == null){
            synchronized (LaunchInfoProvider.class){
                if(instance == null){
                    instance = new LaunchInfoProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Swaps the source for all later queries; a null source makes them throw.
     */
    public void setSource(LaunchInfoSource source) {
        this.source = source;
    }

    public LaunchInfo getCurrentLaunchInfo() {
        return source.getCurrentLaunchInfo();
    }

    public LaunchInfo getLastLaunchInfo() {
        return source.getLastLaunchInfo();
    }
}
