/*
 * Picks one browser item list by priority instead of combining them: primary, then secondary, then
 * history, copied into a fresh list.
 */
package browser.merge

import com.evlato.metadata.control.AbsMediaBrowserWrapper
import com.evlato.metadata.data.model.BrowserItem
import app.media.widget.BrowserState.Companion.ItemsVisitor

/**
 * 媒体列表合并策略
 * 合并优先级：主列表 > 次列表 > 历史数据，仅返回首个非空的数据源
 */
class BrowserListMerger : ItemsVisitor {

    public override fun visit(
        primaryItems: List<BrowserItem>?,
        historyData: List<BrowserItem>,
        secondaryItems: List<BrowserItem>?,
        sourceType: Int,
        wrapper: AbsMediaBrowserWrapper?
    ): List<BrowserItem> {
        val result: MutableList<BrowserItem> = ArrayList()
        // For example, with primary null, secondary empty and 3 history items, the 3 history items
        // are returned; if all three are empty, the result is empty. sourceType and wrapper are
        // not used.
        if (!primaryItems.isNullOrEmpty()) {
            result.addAll(primaryItems)
        } else if (!secondaryItems.isNullOrEmpty()) {
            result.addAll(secondaryItems)
        } else if (historyData.isNotEmpty()) {
            result.addAll(historyData)
        }
        return result
    }
}
