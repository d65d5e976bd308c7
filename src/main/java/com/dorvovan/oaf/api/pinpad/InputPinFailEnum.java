package com.dorvovan.oaf.api.pinpad;

public enum InputPinFailEnum {
    CANCEL_INPUT,
    INPUT_TIMEOUT,
    /** The card holder pressed enter without a PIN. */
    ENTER_BYPASS,
    PINKEY_NOT_EXIST,
    OTHER_ERROR
}
