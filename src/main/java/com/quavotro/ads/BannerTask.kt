/*
 * Runnable that passes its stored banner to the action when the Handler runs it.
 */
package com.quavotro.ads

import app.banner.view.BaseBanner

class BannerTask(
    val banner: BaseBanner<*, *>,
    val action: (BaseBanner<*, *>) -> Unit
) : Runnable {

    override fun run() = action.invoke(banner)
}
