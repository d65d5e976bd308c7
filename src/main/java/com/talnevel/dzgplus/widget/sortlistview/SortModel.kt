package com.talnevel.dzgplus.widget.sortlistview

/**
 * One row of a letter-sorted list: the name shown, its number and the index letter (A–Z or "#").
 */
class SortModel(val name: String?, val no: String?, val sortLetters: String)
