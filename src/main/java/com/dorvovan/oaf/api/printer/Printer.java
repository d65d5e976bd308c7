package com.dorvovan.oaf.api.printer;

public interface Printer {
}
