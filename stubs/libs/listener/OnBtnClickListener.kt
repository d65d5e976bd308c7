// Stand-in for UpdateAppUtils (teprinciple) listener.OnBtnClickListener: returns true when it consumed the click.
package listener

interface OnBtnClickListener {
    fun onClick(): Boolean
}
