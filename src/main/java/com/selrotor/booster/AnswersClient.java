package com.selrotor.booster;

public class AnswersClient {
}
