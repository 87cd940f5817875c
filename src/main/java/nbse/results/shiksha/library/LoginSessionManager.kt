/*
 * Stores the student's mobile number, name and login flag as strings in the private LoginSession
 * preferences, each setter applying its own asynchronous edit; the tests read these keys back
 * directly, so renaming a constant changes what is stored.
 */
package nbse.results.shiksha.library

import android.content.Context

/** The logged-in student, kept in SharedPreferences. */
class LoginSessionManager(context: Context) {
    private val preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun setMobileNumber(mobile: String) = preferences.edit().putString(KEY_MOBILE, mobile).apply()

    fun setUserName(name: String) = preferences.edit().putString(KEY_NAME, name).apply()

    fun setLogin(login: String) = preferences.edit().putString(KEY_LOGIN, login).apply()

    companion object {
        const val PREF_NAME = "LoginSession"
        const val KEY_MOBILE = "mobileNumber"
        const val KEY_NAME = "userName"
        const val KEY_LOGIN = "login"
    }
}
