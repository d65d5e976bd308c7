/*
 * Adds no members to ICCardHandler, and holds no state of its own.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.oaf.api.iccard.ICCardHandler;

public class ICCardImpl implements ICCardHandler {
}
