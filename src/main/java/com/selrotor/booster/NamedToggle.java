/*
 * Immutable pairing of a name with an on/off flag, which getStatus reports as ToggleStatus ENABLED
 * or DISABLED.
 */
package com.selrotor.booster;

class NamedToggle {
  private final String name;
  private final boolean enabled;

  public NamedToggle(final String name, final boolean enabled) {
    this.name = name;
    this.enabled = enabled;
  }

  public String getName() {
    return name;
  }

  public ToggleStatus getStatus() {
    return enabled ? ToggleStatus.ENABLED : ToggleStatus.DISABLED;
  }
}
