package com.selrotor.booster;

/**
 * Base abstract class for dialog builders
 * Concrete implementations include AlertDialogBuilder
 */
public abstract class AbstractDialogBuilder implements DialogBuilder {
}
