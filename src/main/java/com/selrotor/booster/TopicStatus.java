package com.selrotor.booster;

public interface TopicStatus {
}
