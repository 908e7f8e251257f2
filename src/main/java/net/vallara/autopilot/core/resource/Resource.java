package net.vallara.autopilot.core.resource;

public class Resource {
}
