package com.dorvovan.oaf.api.iccard;

public interface ICCardHandler {
}
