package com.selrotor.booster;

public class StructureDbHelper {
}
