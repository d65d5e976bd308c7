/*
 * Declares a class with no members, so it holds no state.
 */
package com.draromex.protol.android.pboc;

public class PBOCController {
}
