/*
 * Shows a bottom-anchored date picker with year, month and day wheels that stay within a start–end
 * range, and passes the chosen date to OK or Cancel callbacks. The first show() runs onCreate and
 * initView, which build the wheels. Until then, setDateArea, updateSelectedDate, setTitle and the
 * button setters throw, and setShowCount and setItemVerticalSpace only take effect if called
 * before it. A radio group switches between month and day granularity through showConfig. Wheel
 * picks write into selectedCalendar, and a year or month change rebuilds the wheel below it so
 * only dates inside the range can be chosen.
 */
package com.talnevel.dzgplus.widget.wheel.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.talnevel.dzgplus.R
import com.talnevel.dzgplus.utils.extension.hide
import com.talnevel.dzgplus.utils.extension.show
import com.talnevel.dzgplus.widget.wheel.WheelItemView
import com.talnevel.dzgplus.widget.wheel.WheelView
import java.util.Calendar
import java.util.Date

class DateTimeWheelDialog constructor(context: Context) : Dialog(context, R.style.CommonDialogStyle) {

    /**
     * Modes are ordered, so comparisons such as showConfig > SHOW_YEAR mean a finer wheel is in
     * use. The month bounds are 1-based, unlike Calendar.MONTH, which is why month values are
     * shifted by +1 or -1 throughout.
     */
    companion object {
        const val TAG = "DateTimeWheelDialog"
        const val SHOW_YEAR = 0
        const val SHOW_YEAR_MONTH = 1
        const val SHOW_YEAR_MONTH_DAY = 2
        const val SHOW_YEAR_MONTH_DAY_HOUR = 3
        const val SHOW_YEAR_MONTH_DAY_HOUR_MINUTE = 4

        const val MIN_MONTH = 1
        const val MAX_MONTH = 12
        const val MIN_DAY = 1
    }

    private var yearWheelItemView: WheelItemView? = null
    private var monthWheelItemView: WheelItemView? = null
    private var dayWheelItemView: WheelItemView? = null
    private var tvTitle: TextView? = null
    private var tvCancel: TextView? = null
    private var tvOK: TextView? = null

    private var rgChooseType: RadioGroup? = null
    private var rbByDay: RadioButton? = null
    private var rbByMonth: RadioButton? = null

    /**
     * Set by initView and checked by ensureIsViewInitialized, so setters cannot touch views that
     * do not exist yet.
     */
    private var isViewInitialized: Boolean = false
    /**
     * Text toasted when OK is tapped while a visible wheel is still moving; an empty value
     * suppresses the toast, but the tap is still ignored.
     */
    private var clickTipsWhenIsScrolling: CharSequence = "正在滚动，请稍等..."

    /**
     * A null callback makes its button just dismiss; otherwise the callback's Boolean result
     * decides whether the dialog stays open.
     */
    private var okCallBack: OnOkOrCancelClickListener? = null
    private var cancelCallBack: OnOkOrCancelClickListener? = null
    /**
     * Option lists backing each wheel; the scroll listeners read these properties at call time, so
     * they see lists rebuilt by onYearChanged and onMonthChanged.
     */
    private var yearItems: List<DateItem> = ArrayList()
    private var monthItems: List<DateItem> = ArrayList()
    private var dayItems: List<DateItem> = ArrayList()
    /**
     * Both bounds hold the current time until setDateArea replaces them. selectedCalendar is the
     * value reported to the callbacks and is reset to the start date by every setDateArea call.
     */
    private val startCalendar: Calendar = Calendar.getInstance()
    private val endCalendar: Calendar = Calendar.getInstance()
    private val selectedCalendar: Calendar = Calendar.getInstance()

    /**
     * When true, rebuilt month and day lists try to keep the previous month or day; when false,
     * they jump to the first entry.
     */
    private var keepLastSelected: Boolean = false
    /**
     * Passed to the wheels only inside initView, so changing it after the first show() has no
     * effect.
     */
    private var showCount: Int = 5
    private var itemVerticalSpace: Int = 96

    private var showConfig: Int = SHOW_YEAR_MONTH

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawable(null)
            window.decorView.setBackgroundColor(Color.TRANSPARENT)
        }
        setContentView(R.layout.dialog_wheel_base)

        initView()
    }

    private fun initView() {
        isViewInitialized = true

        val lyPickerContainer = findViewById<LinearLayout>(R.id.llPickerContainer)

        // Each wheel is built in code and added with width 0 and weight 1, so the visible wheels
        // share the container width by weight.
        yearWheelItemView = WheelItemView(lyPickerContainer.context)
        yearWheelItemView?.setItemVerticalSpace(itemVerticalSpace)
        yearWheelItemView?.setShowCount(showCount)
        val layoutParams1 = LinearLayout.LayoutParams(0, WindowManager.LayoutParams.WRAP_CONTENT, 1f)
        lyPickerContainer.addView(yearWheelItemView, layoutParams1)

        monthWheelItemView = WheelItemView(lyPickerContainer.context)
        monthWheelItemView?.setItemVerticalSpace(itemVerticalSpace)
        monthWheelItemView?.setShowCount(showCount)
        val layoutParams2 = LinearLayout.LayoutParams(0, WindowManager.LayoutParams.WRAP_CONTENT, 1f)
        lyPickerContainer.addView(monthWheelItemView, layoutParams2)

        dayWheelItemView = WheelItemView(lyPickerContainer.context)
        dayWheelItemView?.setItemVerticalSpace(itemVerticalSpace)
        dayWheelItemView?.setShowCount(showCount)
        val layoutParams3 = LinearLayout.LayoutParams(0, WindowManager.LayoutParams.WRAP_CONTENT, 1f)
        lyPickerContainer.addView(dayWheelItemView, layoutParams3)

        tvTitle = findViewById(R.id.common_title_bar_title)
        tvCancel = findViewById(R.id.common_title_bar_cancel)
        tvOK = findViewById(R.id.common_title_bar_ok)

        rgChooseType = findViewById(R.id.rgChooseType)
        rbByDay = findViewById(R.id.rbByDay)
        rbByMonth = findViewById(R.id.rbByMonth)

        // Cancel also reports the current selection; a callback returning true keeps the dialog
        // open, and false dismisses it.
        tvCancel?.setOnClickListener {
            if (cancelCallBack == null) {
                dismiss()
                return@setOnClickListener
            }
            if (cancelCallBack?.callBack(it, selectedCalendar.time, showConfig) ?: throw NullPointerException()) return@setOnClickListener
            dismiss()
        }
        // Without a callback OK dismisses at once, even mid-scroll. With one, taps during
        // scrolling are ignored, so the callback never gets a date a wheel is still moving toward.
        tvOK?.setOnClickListener {
            if (okCallBack == null) {
                dismiss()
                return@setOnClickListener
            }

            if (isScrolling()) {
                if (!TextUtils.isEmpty(clickTipsWhenIsScrolling)) {
                    Toast.makeText(it.context, clickTipsWhenIsScrolling, Toast.LENGTH_SHORT).show()
                }
                return@setOnClickListener
            }
            if (okCallBack?.callBack(it, selectedCalendar.time, showConfig) ?: throw NullPointerException()) return@setOnClickListener
            dismiss()
        }

        // Only the two radio buttons are mapped; any other id leaves showConfig unchanged. The
        // month list is then rebuilt for the current year.
        rgChooseType?.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.rbByDay -> showConfig = SHOW_YEAR_MONTH_DAY
                R.id.rbByMonth -> showConfig = SHOW_YEAR_MONTH
            }
            configShowUI(showConfig)
            onYearChanged()
        }

        // RadioGroup.check fires the listener above, so the dialog opens in month mode and builds
        // its first month list from the default current-time calendars.
        rgChooseType?.check(R.id.rbByMonth)
    }

    override fun show() {
        super.show()

        // Stretches the window to full width with wrapping height once it is showing.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Only read in initView, so it must be called before the first show().
     */
    fun setShowCount(showCount: Int) {
        this.showCount = showCount
    }

    fun setItemVerticalSpace(itemVerticalSpace: Int) {
        this.itemVerticalSpace = itemVerticalSpace
    }

    fun setClickTipsWhenIsScrolling(clickTipsWhenIsScrolling: CharSequence) {
        this.clickTipsWhenIsScrolling = clickTipsWhenIsScrolling
    }

    /**
     * Throws IllegalStateException before the first show(), since the title view does not exist
     * yet.
     */
    override fun setTitle(title: CharSequence?) {
        ensureIsViewInitialized()
        tvTitle?.setText(title)
    }

    /**
     * Passing null as the callback makes OK simply dismiss the dialog.
     */
    fun setOKButton( ok: CharSequence, okCallBack: OnOkOrCancelClickListener?) {
        ensureIsViewInitialized()
        tvOK?.setText(ok)
        this.okCallBack = okCallBack
    }

    fun setCancelButton(cancel: CharSequence, cancelCallBack: OnOkOrCancelClickListener?) {
        ensureIsViewInitialized()
        tvCancel?.setText(cancel)
        this.cancelCallBack = cancelCallBack
    }

    /**
     * -1 tells the overload below to read the offset from the dimension resource.
     */
    private fun configShowUI(config: Int) {
        configShowUI(config, -1)
    }

    private fun configShowUI(showConfig: Int, totalOffsetX: Int) {

        ensureIsViewInitialized()

        var offsetX: Int = totalOffsetX
        if (totalOffsetX == -1) {
            offsetX = context.resources.getDimensionPixelSize(R.dimen.wheel_picker_total_offset_x)
        }
        this.showConfig = showConfig

        // All offsets are reset to 0 on every mode change, before visibility is set.
        yearWheelItemView?.setTotalOffsetX(0)
        monthWheelItemView?.setTotalOffsetX(0)
        dayWheelItemView?.setTotalOffsetX(0)

        when (showConfig) {
            SHOW_YEAR -> {
                yearWheelItemView?.show()
                monthWheelItemView?.hide()
                dayWheelItemView?.hide()
            }
            SHOW_YEAR_MONTH -> {
                yearWheelItemView?.show()
                monthWheelItemView?.show()
                dayWheelItemView?.hide()
            }
            SHOW_YEAR_MONTH_DAY -> {
                yearWheelItemView?.show()
                monthWheelItemView?.show()
                dayWheelItemView?.show()
            }
        }
    }

    /**
     * Resets the selection to startDate and rebuilds all three lists from it. For example,
     * 2020-03-15 to 2021-06-10 gives years 2020–2021, months 3–12 and days 15–31. Equal dates are
     * accepted; a startDate after endDate throws IllegalArgumentException.
     */
    fun setDateArea(startDate: Date, endDate: Date, keepLastSelected: Boolean) {
        ensureIsViewInitialized()
        if (startDate.after(endDate)) {
            throw IllegalArgumentException("start date should be before end date")
        }

        startCalendar.time = startDate
        endCalendar.time = endDate
        selectedCalendar.timeInMillis = startDate.time
        this.keepLastSelected = keepLastSelected

        initAreaDate()
        // Listeners are attached only here and in updateSelectedDate, so wheel scrolling does not
        // update selectedCalendar until one of them has run.
        initOnScrollListener()
    }

    /**
     * Bounds are inclusive, so a date equal to the start or the end is accepted. The wheels are
     * moved to the matching indices, then the month list is rebuilt for the selected year.
     */
    fun updateSelectedDate(selectedDate: Date) {

        ensureIsViewInitialized()
        if (selectedDate.before(startCalendar.time) || selectedDate.after(endCalendar.time)) {
            throw IllegalArgumentException("selected date must be between start date and end date")
        }

        selectedCalendar.time = selectedDate
        initSelectedDate()
        initOnScrollListener()

        onYearChanged()
    }

    /**
     * The month and day lists here start from the start date's month and day regardless of the end
     * date. They are narrowed only when onYearChanged or onMonthChanged runs.
     */
    private fun initAreaDate() {
        val startYear = startCalendar.get(Calendar.YEAR)
        val endYear = endCalendar.get(Calendar.YEAR)
        val startMonth = startCalendar.get(Calendar.MONTH) + 1
        val startDay = startCalendar.get(Calendar.DAY_OF_MONTH)

        yearItems = updateItems(SHOW_YEAR, startYear, endYear)
        monthItems = updateItems(SHOW_YEAR_MONTH, startMonth, Companion.MAX_MONTH)
        val dayActualMaximum = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        dayItems = updateItems(SHOW_YEAR_MONTH_DAY, startDay, dayActualMaximum)

        yearWheelItemView?.setItems(yearItems)
        monthWheelItemView?.setItems(monthItems)
        dayWheelItemView?.setItems(dayItems)

    }

    /**
     * 初始化滚动变化
     */
    private fun initOnScrollListener() {
        // A year pick rebuilds the month list only when the month wheel is in use.
        yearWheelItemView?.setOnSelectedListener(object : WheelView.ItemOnSelectedListener {
            override fun onSelected(context: Context, selectedIndex: Int) {
                selectedCalendar.set(Calendar.YEAR, yearItems[selectedIndex].value)
                if (showConfig > SHOW_YEAR) {
                    onYearChanged()
                }
            }
        })

        monthWheelItemView?.setOnSelectedListener(object : WheelView.ItemOnSelectedListener {
            override fun onSelected(context: Context, selectedIndex: Int) {
                // The day is set to 1 after the month, so the lenient Calendar cannot roll over.
                // Otherwise 31 January moved to February would become early March.
                val lastDay = selectedCalendar.get(Calendar.DATE)
                selectedCalendar.clear(Calendar.DATE)
                selectedCalendar.clear(Calendar.MONTH)
                selectedCalendar.set(Calendar.MONTH, monthItems[selectedIndex].value - 1)
                selectedCalendar.set(Calendar.DATE, 1)
                // In day mode with keepLastSelected, the old day is clamped to the new month's
                // length: day 31 moved to February 2021 becomes 28.
                if (keepLastSelected && showConfig > SHOW_YEAR_MONTH) {
                    selectedCalendar.set(Calendar.DATE, minOf(lastDay, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
                }
                if (showConfig > SHOW_YEAR_MONTH) {
                    onMonthChanged()
                }
            }
        })

        dayWheelItemView?.setOnSelectedListener(object : WheelView.ItemOnSelectedListener {
            override fun onSelected(context: Context, selectedIndex: Int) {
                // Writes the picked day straight into selectedCalendar; the follow-up hook runs
                // only for modes finer than day, which the radio group never selects.
                selectedCalendar.set(Calendar.DATE, dayItems[selectedIndex].value)
                if (showConfig > SHOW_YEAR_MONTH_DAY) {
                    onDayChanged()
                }
            }
        })
    }

    /**
     * 初始化选择的日期索引
     */
    private fun initSelectedDate() {
        // The month is shifted to 1-based to match the DateItem values, and values missing from a
        // list fall back to index 0.
        val year = selectedCalendar.get(Calendar.YEAR)
        val month = selectedCalendar.get(Calendar.MONTH) + 1
        val day = selectedCalendar.get(Calendar.DAY_OF_MONTH)
        var index = findSelectedIndexByValue(yearItems, year)
        yearWheelItemView?.setSelectedIndex(index, false)
        index = findSelectedIndexByValue(monthItems, month)
        monthWheelItemView?.setSelectedIndex(index, false)
        index = findSelectedIndexByValue(dayItems, day)
        dayWheelItemView?.setSelectedIndex(index, false)
    }

    /**
     * Positions the month wheel for selectedCalendar's year without itself changing
     * selectedCalendar's month.
     */
    private fun onYearChanged() {
        val startYear = startCalendar.get(Calendar.YEAR)
        val endYear = endCalendar.get(Calendar.YEAR)
        val selectedYear = selectedCalendar.get(Calendar.YEAR)

        val startMonth = startCalendar.get(Calendar.MONTH) + 1
        val endMonth = endCalendar.get(Calendar.MONTH) + 1
        val selectedMonth = selectedCalendar.get(Calendar.MONTH) + 1

        val monthRange: IntArray
        // For a range of 2020-03 to 2021-06, this gives months 3–12 for 2020, 1–6 for 2021 and
        // 1–12 for any year between. A range inside one year gives startMonth–endMonth.
        monthRange = when {
            isSameValue(selectedYear, startYear) && isSameValue(endYear, startYear) -> intArrayOf(startMonth, endMonth)
            isSameValue(selectedYear, startYear) -> intArrayOf(startMonth, Companion.MAX_MONTH)
            isSameValue(selectedYear, endYear) -> intArrayOf(Companion.MIN_MONTH, endMonth)
            else -> intArrayOf(Companion.MIN_MONTH, Companion.MAX_MONTH)
        }

        val months = ArrayList<DateItem>(monthRange[1] - monthRange[0] + 1)
        var i = 0
        var selectedMonthIndex = -1

        for (m in monthRange[0]..monthRange[1]) {
            months.add(i, DateItem(SHOW_YEAR_MONTH, m))
            if (isSameValue(selectedMonth, m)) {
                selectedMonthIndex = i
            }
            i++
        }

        monthItems = months

        // Falls back to the first month when keepLastSelected is off or the previous month is
        // outside the new range.
        selectedMonthIndex = if (keepLastSelected && selectedMonthIndex != -1) {
            selectedMonthIndex
        } else {
            0
        }

        monthWheelItemView?.setItems(monthItems)
        monthWheelItemView?.setSelectedIndex(selectedMonthIndex)

    }

    /**
     * Rebuilds the day wheel for selectedCalendar's year and month, clipped to the start and end
     * dates.
     */
    private fun onMonthChanged() {

        val startYear = startCalendar.get(Calendar.YEAR)
        val endYear = endCalendar.get(Calendar.YEAR)
        val selectedYear = selectedCalendar.get(Calendar.YEAR)

        val startMonth = startCalendar.get(Calendar.MONTH) + 1
        val endMonth = endCalendar.get(Calendar.MONTH) + 1
        val selectedMonth = selectedCalendar.get(Calendar.MONTH) + 1

        val startDay = startCalendar.get(Calendar.DAY_OF_MONTH)
        val endDay = endCalendar.get(Calendar.DAY_OF_MONTH)
        val selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH)

        val dayRange: IntArray
        // For a range of 2020-03-15 to 2021-06-10, March 2020 gives days 15–31, June 2021 gives
        // 1–10 and February 2021 gives 1–28. A range within one month gives startDay–endDay.
        dayRange = when {
            isSameValue(selectedYear, startYear) && isSameValue(selectedMonth, startMonth)
                    && isSameValue(endYear, startYear) && isSameValue(endMonth, startMonth) -> intArrayOf(startDay, endDay)
            isSameValue(selectedYear, startYear) && isSameValue(selectedMonth, startMonth) -> intArrayOf(startDay, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            isSameValue(selectedYear, endYear) && isSameValue(selectedMonth, endMonth) -> intArrayOf(Companion.MIN_DAY, endDay)
            else -> intArrayOf(Companion.MIN_DAY, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        }

        val days = ArrayList<DateItem>(dayRange[1] - dayRange[0] + 1)
        var i = 0
        var selectedDayIndex = -1

        for (m in dayRange[0]..dayRange[1]) {
            days.add(i, DateItem(SHOW_YEAR_MONTH_DAY, m))
            if (isSameValue(selectedDay, m)) {
                selectedDayIndex = i
            }
            i++
        }

        dayItems = days

        // Same fallback as the month wheel: the first day, unless keepLastSelected is on and the
        // old day is still in the list.
        selectedDayIndex = if (keepLastSelected && selectedDayIndex != -1) {
            selectedDayIndex
        } else {
            0
        }

        dayWheelItemView?.setItems(dayItems)
        dayWheelItemView?.setSelectedIndex(selectedDayIndex)
    }

    private fun onDayChanged() {
    }

    /**
     * 根据日期查找对应的index
     */
    private fun findSelectedIndexByValue(items: List<DateItem>, value: Int): Int {
        // Returns the first matching index, or 0 when the value is absent or the list is empty.
        var selectedIndex = 0

        for (i in items.indices) {
            if (isSameValue(value, items[i].value)) {
                selectedIndex = i
                break
            }
        }

        return selectedIndex
    }

    /**
     * Builds an inclusive ascending run, so 3..12 gives ten items. If startValue exceeds endValue
     * + 1, the capacity is negative and ArrayList throws IllegalArgumentException.
     */
    private fun updateItems(type: Int, startValue: Int, endValue: Int): List<DateItem> {

        val list = ArrayList<DateItem>(endValue - startValue + 1)
        var i = 0
        for (value in startValue..endValue) {
            list.add(i, DateItem(type, value))
            i++
        }

        return list
    }

    /**
     * 取消和确定按钮的回调
     */
    interface OnOkOrCancelClickListener {
        /**
         * Return true to keep the dialog open or false to let it dismiss; type is the showConfig
         * mode at the time of the tap.
         */
        fun callBack(v: View, selectedDate: Date, type: Int): Boolean
    }

    /**
     * Only wheels visible in the current mode are checked, so a hidden day wheel cannot block OK
     * in month mode. The null checks throw only before initView.
     */
    private fun isScrolling(): Boolean {
        val isScrolling: Boolean
        when (showConfig) {

            SHOW_YEAR -> isScrolling = yearWheelItemView?.isScrolling() ?: throw NullPointerException()
            SHOW_YEAR_MONTH -> isScrolling = (yearWheelItemView?.isScrolling() ?: throw NullPointerException()) || (monthWheelItemView?.isScrolling()
                    ?: throw NullPointerException())
            SHOW_YEAR_MONTH_DAY -> isScrolling = (yearWheelItemView?.isScrolling() ?: throw NullPointerException()) || (monthWheelItemView?.isScrolling()
                    ?: throw NullPointerException()) || (dayWheelItemView?.isScrolling() ?: throw NullPointerException())

            else -> isScrolling = (yearWheelItemView?.isScrolling() ?: throw NullPointerException()) || (monthWheelItemView?.isScrolling()
                    ?: throw NullPointerException()) || (dayWheelItemView?.isScrolling() ?: throw NullPointerException())
        }

        return isScrolling
    }

    private fun isSameValue(value1: Int, value2: Int): Boolean {
        return value1 == value2
    }

    /**
     * The views exist only after onCreate, which the first show() triggers.
     */
    private fun ensureIsViewInitialized() {
        if (!isViewInitialized) throw IllegalStateException("View wasn't initialized, call show() first.")
    }
}
