package com.dorvovan.oaf.api.cardReader;

/** How the reader encrypts the tracks it returns. */
public enum TrackAlgorithmModeEnum {
    STANDARD_UNIONPAY_ALGORITH,
    FULL_TRACK_ENCRYPTION,
    DISPERSED_BY_MASTERKEY,
    DISPERSED_BY_RANDOM,
    ENCRYPT_BY_STANDARD_WKEY
}
