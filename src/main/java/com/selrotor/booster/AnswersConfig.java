package com.selrotor.booster;

public class AnswersConfig {
}
