/*
 * Keeps three lists of scan results (pending, found and ignored) in one process-wide instance,
 * created lazily with double-checked locking. getIgnoredList and getFoundList return the stored
 * lists themselves, so changes made through them change this manager's state. getPending returns a
 * new copy, so the caller can keep it after clearPending. Adding never checks for duplicates, and
 * remove drops the first element equal to the argument.
 */
package com.selrotor.booster;

import com.tormerio.device.clean.security.HSSecurityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理扫描到的风险项
 */
public class SecurityInfoManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile SecurityInfoManager instance;
    private List<HSSecurityInfo> pendingList = new ArrayList<>();
    private List<HSSecurityInfo> ignoredList = new ArrayList<>();
    private List<HSSecurityInfo> foundList = new ArrayList<>();

    private SecurityInfoManager() {

    }

    public static SecurityInfoManager getInstance() {
        if (instance == null) {
            synchronized (SecurityInfoManager.class) {
                if (instance == null) {
                    instance = new SecurityInfoManager();
                }
            }
        }
        return instance;
    }

    public void addIgnored(HSSecurityInfo securityInfo) {
        ignoredList.add(securityInfo);
    }

    public void removeIgnored(HSSecurityInfo securityInfo) {
        ignoredList.remove(securityInfo);
    }

    public List<HSSecurityInfo> getIgnoredList() {
        return ignoredList;
    }

    public void addFound(HSSecurityInfo securityInfo) {
        foundList.add(securityInfo);
    }

    public void removeFound(HSSecurityInfo securityInfo) {
        foundList.remove(securityInfo);
    }

    public List<HSSecurityInfo> getFoundList() {
        return foundList;
    }

    public void clearFound() {
        foundList.clear();
    }

    public void addPending(HSSecurityInfo securityInfo) {
        pendingList.add(securityInfo);
    }

    public List<HSSecurityInfo> getPending() {
        List<HSSecurityInfo> threats = new ArrayList<>();
        threats.addAll(pendingList);
        return threats;
    }

    public void clearPending() {
        pendingList.clear();
    }
}
