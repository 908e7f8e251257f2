package net.vallara.autopilot.annotation;

public @interface Fetcher {
}
