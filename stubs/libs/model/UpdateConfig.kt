// Stand-in for UpdateAppUtils (teprinciple) model.UpdateConfig: behaviour of the update download.
package model

data class UpdateConfig(
    var force: Boolean = false,
    var apkSavePath: String = "",
    var apkSaveName: String = "",
    var checkWifi: Boolean = false,
    var notifyImgRes: Int = 0,
    var needCheckMd5: Boolean = false
)
