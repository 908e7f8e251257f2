package com.selrotor.booster;

/**
 * Settings of the event kit installed with the crash handler. The app keeps the defaults, which
 * send every event.
 */
public class AnswersConfig {
}
