/*
 * Extension functions that add navigation folder items to a browser item list. Each item takes its
 * icon from a URI constant in BrowserState and its title from a string resource, so the two
 * buttons differ only in where they go in the list and in their identifier.
 */
package app.media.widget

import app.media.connection.ResourceIds
import app.utils.StringResources
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.FolderBrowserItem

/**
 * Adds navigation menu button to the list.
 */
fun MutableList<BrowserItem>.addNavigationButton() {
    // The item is inserted at index 0, so the menu button heads the list whatever it already
    // holds, and it uses a fixed action string as its identifier.
    add(
        0,
        FolderBrowserItem(
            "com.evlato.metadata.action.NAVIGATION",
            BrowserState.MENU_ICON_URI,
            null,
            StringResources.getResourceString(ResourceIds.menu),
            null,
            null
        )
    )
}

/**
 * Adds back button to the list.
 */
fun MutableList<BrowserItem>.addPreviousButton(id: String) {
    // This item is appended at the end, and the identifier comes from the caller instead of being
    // fixed.
    add(
        FolderBrowserItem(
            id,
            BrowserState.BACK_ICON_URI,
            null,
            StringResources.getResourceString(ResourceIds.back),
            null,
            null
        )
    )
}
