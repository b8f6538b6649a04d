package com.greedygame.android.logger;

/**
 * The level of a GGLog record.
 */
public enum GGLogType {
    DEBUG, INFO, ERROR
}
