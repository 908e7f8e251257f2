package com.selrotor.booster;

public class StructureContract {
}
