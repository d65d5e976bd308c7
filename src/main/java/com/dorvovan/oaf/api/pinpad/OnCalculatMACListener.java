package com.dorvovan.oaf.api.pinpad;

public interface OnCalculatMACListener {

    void onCalculatMACSuccess(CalculationMacEntity calculationMacEntity);

    void onCalculationMacFail(CaclMacFailEnum caclMacFailEnum);
}
