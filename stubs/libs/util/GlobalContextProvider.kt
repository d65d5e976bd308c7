// Stand-in for UpdateAppUtils (teprinciple) util.GlobalContextProvider: a ContentProvider that keeps the application Context.
package util

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Stores the application context when the provider is created and hands it out, falling back to
 * the running Application found by reflection; all data operations return null or 0.
 */
class GlobalContextProvider : ContentProvider() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var mContext: Context? = null

        /** The application context: the one this provider kept, else the running Application. */
        @SuppressLint("PrivateApi")
        fun getGlobalContext(): Context? = mContext ?: try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
        } catch (e: Exception) {
            null
        }
    }

    override fun onCreate(): Boolean {
        mContext = context?.applicationContext
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
