/*
 * Panel whose setActive first lets the base class apply the change, then reports the new flag to
 * its host, which must be a PanelHost or the cast throws.
 */
package com.selrotor.booster;

import android.content.Context;

public class GameCenterPanel extends BasePanel {
  public GameCenterPanel(Context context, PanelConfig config, PanelListener listener) {
    super(context, config, listener);
  }

  @Override
  public void setActive(boolean active) {
    super.setActive(active);
    ((PanelHost) getHost())
        .onActiveChanged(active);
  }
}
