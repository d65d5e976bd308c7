// Stand-in for UpdateAppUtils (teprinciple) constant.UiType: names of the dialog styles.
package constant

object UiType {
    const val SIMPLE = "SIMPLE"
    const val PLENTIFUL = "PLENTIFUL"
}
