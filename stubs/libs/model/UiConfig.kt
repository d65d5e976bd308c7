// Stand-in for UpdateAppUtils (teprinciple) model.UiConfig: look of the update dialog.
package model

import constant.UiType

data class UiConfig(
    var uiType: String = UiType.SIMPLE,
    var updateLogoImgRes: Int? = null,
    var titleTextSize: Float? = null,
    var titleTextColor: Int? = null,
    var contentTextColor: Int? = null,
    var updateBtnBgRes: Int? = null,
    var updateBtnText: CharSequence = "立即更新",
    var cancelBtnText: CharSequence = "暂不更新"
)
