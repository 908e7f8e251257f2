package com.selrotor.booster;

import android.text.TextUtils;

public class ClipboardItem {
    public long id;
    public String content;
    public long createTime;
    public boolean expired;

    public ClipboardItem() {
    }

    public ClipboardItem(String tx) {
        content = tx;
        createTime = System.currentTimeMillis();
        expired = false;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(content);
    }

    @Override
    public boolean equals(Object obj) {
        // An empty item equals nothing, not even itself. Non-empty items compare by text only,
        // ignoring id, time and expired.
        return obj instanceof ClipboardItem && !isEmpty() && content.equals(((ClipboardItem) obj).content);
    }
}
