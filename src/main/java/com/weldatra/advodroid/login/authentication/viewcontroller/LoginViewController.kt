/*
 * Holds only the constant that names the default login type.
 */
package com.weldatra.advodroid.login.authentication.viewcontroller

class LoginViewController {
    companion object {
        const val DEFAULT_LOGIN_TYPE = "default"
    }
}
