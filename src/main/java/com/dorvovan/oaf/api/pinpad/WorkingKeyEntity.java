package com.dorvovan.oaf.api.pinpad;

public class WorkingKeyEntity {

    private final WorkKeyTypeEnum workKeyType;
    private final DesAlgorithmModeEnum desAlgorithmMode;
    private final byte[] key;
    /** Check value: the first bytes of the key's encryption of zeros. */
    private final byte[] checkValue;

    public WorkingKeyEntity(WorkKeyTypeEnum workKeyType, DesAlgorithmModeEnum desAlgorithmMode, byte[] key,
                            byte[] checkValue) {
        this.workKeyType = workKeyType;
        this.desAlgorithmMode = desAlgorithmMode;
        this.key = key;
        this.checkValue = checkValue;
    }

    public WorkKeyTypeEnum getWorkKeyType() {
        return workKeyType;
    }

    public DesAlgorithmModeEnum getDesAlgorithmMode() {
        return desAlgorithmMode;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getCheckValue() {
        return checkValue;
    }
}
