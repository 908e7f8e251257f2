/*
 * Session delegate with no members, which SessionDelegateManager installs by default.
 */
package com.selrotor.booster;

public class DefaultSessionDelegate implements SessionDelegate {
}
