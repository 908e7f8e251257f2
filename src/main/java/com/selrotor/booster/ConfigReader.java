package com.selrotor.booster;

public class ConfigReader {
}
