// Stand-in for UpdateAppUtils (teprinciple) listener.Md5CheckResultListener: result of the downloaded apk's signature check.
package listener

interface Md5CheckResultListener {
    fun onResult(result: Boolean)
}
