/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a list of
 * CommonFilterDialogText choices, and reports the one the user taps. onCreate sets up the window
 * and then calls initView, which looks up the views and attaches an adapter that starts with an
 * empty list. initCheckData then fills the list and initTitle shows or hides the header. The views
 * and adapter exist only after onCreate has run, so calls made before the dialog is first created
 * do nothing.
 */
package com.talnevel.dzgplus.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talnevel.dzgplus.R
import com.talnevel.dzgplus.adapter.CommonFilterDialogAdapter
import com.talnevel.dzgplus.data.entities.CommonFilterDialogText
import com.talnevel.dzgplus.utils.extension.hide
import com.talnevel.dzgplus.utils.extension.show

class CommonFilterDialog(context: Context):Dialog(context,R.style.FullScreenDialog){

    private var adapter: CommonFilterDialogAdapter? = null

    private var tvTitle: TextView? = null

    private var rvCommonFilter: RecyclerView? = null

    private var tvCancel: TextView? = null

    private var tvOK: TextView? = null

    private var flDialogTitle: FrameLayout? = null

    private var listener: OnItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window?.let {
            it.setGravity(Gravity.BOTTOM)
            // With no window background and a transparent decor view, only the layout's own
            // background is visible around the bottom sheet.
            it.setBackgroundDrawable(null)
            it.decorView.setBackgroundColor(Color.TRANSPARENT)
        }
        setContentView(R.layout.dialog_common_filter)
        initView()
    }

    private fun initView() {
        flDialogTitle=findViewById(R.id.flDialogTitle)
        tvTitle=findViewById(R.id.common_title_bar_title)
        tvCancel=findViewById(R.id.common_title_bar_cancel)
        tvOK=findViewById(R.id.common_title_bar_ok)
        rvCommonFilter=findViewById(R.id.rvCommonFilter)
        rvCommonFilter?.let {
            it.layoutManager=LinearLayoutManager(context)
        }
        // The adapter starts with an empty list so the RecyclerView can be wired up now, and
        // initCheckData later replaces that list through setNewData.
        adapter= CommonFilterDialogAdapter(arrayListOf())
        rvCommonFilter?.let {
            it.adapter=this@CommonFilterDialog.adapter
        }
        adapter?.let {
            it.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    // A missing item fails the cast instead of being skipped
                    val item=adapter?.let { ada->
                        ada.data?.let { list->
                            list[position]
                        } } as CommonFilterDialogText
                    // If no listener has been set, tapping a row only closes the dialog.
                    listener?.onItemClick(item, position)
                    this@CommonFilterDialog.dismiss()
                }
            }
        }
        tvCancel?.let {
            it.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    this@CommonFilterDialog.dismiss()
                }
            })
        }
    }

    /**
     * When isShow is false, only the header frame is hidden and any earlier title text is kept.
     */
    fun initTitle(isShow:Boolean,title:String){
        if (isShow){
            flDialogTitle?.let { it.show() }
            tvTitle?.let { it.text=title }
        }else{
            flDialogTitle?.let { it.hide() }
        }
    }

    fun initCheckData(data:List<CommonFilterDialogText>){
        adapter?.let {
            it.setNewData(data)
        }
    }

    fun setOnItemClickListener(lis:OnItemClickListener){
        listener=lis
    }

    /**
     * The width and height are set after super.show, on every show, so the window fills the screen
     * width and its height follows the list content.
     */
    override fun show() {
        super.show()
        this.window?.let { it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
    }

    /**
     * The callback gets the tapped item and its adapter position, and the dialog closes right
     * after the call.
     */
    interface OnItemClickListener{
        fun onItemClick(item:CommonFilterDialogText, position:Int)
    }


}
