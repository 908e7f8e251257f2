package com.selrotor.booster;

/**
 * 可以作为推广项出现的内容接口
 */
public interface ExternalContent extends ContentItem {
    /**
     * check content first when ready to show
     */
    void checkContent(Callback cb, boolean isWifiCon);

    // 通过选定的外部渠道展示内容
    void showContent();

    /**
     * Receives the check result. The placement shows the content on true and tries the next one on
     * false.
     */
    interface Callback {
        void onResult(boolean isValid);
    }
}
