package com.talnevel.dzgplus.widget.sortlistview

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * 汉字转换成拼音: each Chinese character becomes its (first) pinyin reading, lower case and without
 * tone; any other character is kept as it is.
 */
class CharacterParser private constructor() {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    fun getSelling(chs: String): String {
        val buffer = StringBuilder()
        chs.forEach {
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(it, format)
            buffer.append(if (pinyin.isNullOrEmpty()) it.toString() else pinyin[0])
        }
        return buffer.toString()
    }

    companion object {
        private val parser by lazy { CharacterParser() }

        @JvmStatic
        fun getInstance(): CharacterParser = parser
    }
}
