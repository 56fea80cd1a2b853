package com.sylario.tutuenglish

import com.sylario.common_library.base.BaseApplication

/**
 * The app's addresses and keys. Each address is a setting (a string resource); the backend's is
 * `api_base_url`, and the H5 pages are served under it at `h5/`.
 */
object Config {

    private fun setting(id: Int): String = BaseApplication.getInstance().getString(id)

    /** The backend the app talks to. */
    @JvmStatic
    fun getNewUrl(): String = apiUrl

    val apiUrl: String get() = setting(R.string.api_base_url)
    val preApiUrl: String get() = setting(R.string.api_pre_url)
    val testApiUrl: String get() = setting(R.string.api_test_url)

    /** The dictionary that speaking practice looks a tapped word up in. */
    val dictUrl: String get() = setting(R.string.dict_base_url)

    /** Base of the H5 activity pages (FAQ, study reports, audio pages). */
    val actUrl: String get() = getNewUrl() + "h5/"

    /** The promotion poster page. */
    val h5Url: String get() = actUrl + "promotion"

    /** Opens every paid or locked lesson when true; it is false and stays false. */
    @JvmStatic
    fun isAgreed(): Boolean = false

    class Pay {
        companion object {
            /** The WeChat app id the WeChat SDK is registered with. */
            val appId: String get() = BaseApplication.getInstance().getString(R.string.wechat_app_id)
        }
    }
}
