/*
 * Declares a key-down callback that takes a nullable event and returns a nullable Boolean.
 */
package com.talnevel.dzgplus.ui.main.mall

import android.view.KeyEvent

interface FragmentKeyDown {

    fun onFragmentKeyDown(keyCode: Int, event: KeyEvent?): Boolean?
}
