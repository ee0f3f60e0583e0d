/*
 * Callback interface for asking its implementer to perform the login action.
 */
package com.xm.linke.face

interface FragmentEvent {
    /**
     * 执行登录动作。
     */
    fun doLogin()
}
