package com.dorvovan.oaf.api.storage;

public interface Storage {
}
