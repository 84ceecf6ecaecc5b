package com.tortedor.emobility.features.settings;

/**
 * The unit distances are shown in.
 */
public enum DistanceUnit {
    METRIC
}
