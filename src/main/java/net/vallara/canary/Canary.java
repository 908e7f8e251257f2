package net.vallara.canary;

public class Canary {
}
