/*
 * Shows several lines of text on the reader's screen with a single call.
 */
package com.dorvovan.oaf.api.display;

public interface Display {

    void displayOnMultiLine(DisPlayContentList contentList);
}
