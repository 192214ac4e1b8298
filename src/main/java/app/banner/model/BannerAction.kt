/*
 * Plain holder for a banner action's title, action string, resource id and optional description.
 */
package app.banner.model

class BannerAction(
    val title: String,
    val action: String,
    val resId: Int,
    val description: String?
)
