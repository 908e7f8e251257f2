package com.selrotor.booster;

/**
 * VALID is the only success; the others name why the file check failed.
 */
public enum FileValidationResult {
    VALID,                      // File is valid
    INVALID_FILE_NO_EXIST,      // File does not exist
    INVALID_FILE_MD5_EMPTY,     // MD5 is empty
    INVALID_MD5_NOT_EQUALS      // MD5 not equal
}
