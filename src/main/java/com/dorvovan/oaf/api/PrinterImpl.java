/*
 * Adds no members to Printer, and holds no state of its own.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.oaf.api.printer.Printer;

public class PrinterImpl implements Printer {
}
