package com.selrotor.booster;

/**
 * What a MessageBroker channel may carry along with its name. The app's channels are plain
 * signals (e.g. "close the picker's list"), so every send passes none.
 */
public class Message {
}
