/*
 * Contract for attaching a content view into a container and setting its visibility.
 */
package com.selrotor.booster;

import android.view.View;
import android.view.ViewGroup;

public interface AdContainer
{
    void attach(ViewGroup container, View contentView);
    void setVisibility(int visibility);
}
