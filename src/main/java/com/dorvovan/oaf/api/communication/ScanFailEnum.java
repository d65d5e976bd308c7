/*
 * The reasons passed to onScanFailed when a device scan cannot run.
 */
package com.dorvovan.oaf.api.communication;

public enum ScanFailEnum {
    INTERNAL_ERROR,
    ALREADY_STARTED,
    FEATURE_UNSUPPORTED,
    OUT_OF_HARDWARE_RESOURCES,
    APPLICATION_REGISTRATION_FAILED
}
