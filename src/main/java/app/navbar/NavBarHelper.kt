/*
 * Keeps an activity's content clear of the system navigation bar and colors the strip behind it.
 * applyInsets installs a window-insets listener that finds which edge the bar is on and how thick
 * it is. setNavBarSide then pushes that inset as padding into each registered ContentGroup and,
 * unless translucent, sizes a FrameLayout panel laid over the decor view to cover the bar.
 * Per-side base colors are read from an integer array resource at construction. setBaseColor turns
 * a color's alpha into a color mode, derives the tint, applies it to the window or the panel, and
 * picks light or dark bar icons.
 */
package app.navbar

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.graphics.ColorUtils
import app.util2.ResourceHelper
import kotlin.math.max

/**
 * Colors load in the constructor, so the activity's resources and theme must be usable by then.
 * The group map is lateinit and is only created by configure on API 21 and above. addContents and
 * setNavBarSide both read that map, so configure has to run before either.
 */
@Suppress("MemberVisibilityCanBePrivate")
/**
 * Tools for synchronizing the color and theme of the activity to the system's navigation bar
 */
class NavBarHelper(
    protected val activity: Activity,
    attrId: Int = 0,
    colorModeArrayId: Int? = null
) {

    companion object {
        /**
         * A null view gives null, so optional views can be passed straight to addContents, which
         * drops nulls. The flags choose which edges receive the inset and whether it goes into
         * margins instead of padding.
         */
        fun create(
            content: View?,
            isBottomPadding: Boolean = true,
            isRightPadding: Boolean = true,
            isLeftPadding: Boolean = true,
            isMarginOffset: Boolean = false
        ): PaddedContent? {

            return if (content == null) {
                null
            } else {
                PaddedContent(
                    content,
                    isBottomPadding,
                    isRightPadding,
                    isLeftPadding,
                    isMarginOffset
                )
            }
        }
    }

    /**
     * Method to indicate that views will manage their own padding, and the nav bar helper will mimic it unto a panel
     * containing the pinned content, which will be added on top of the layout
     */

    @Synchronized
    fun attachContainer() {
        if (this.contentView == null) {
            this.contentView = FrameLayout(this.activity)
            this.contentView!!.visibility = View.GONE

            // The decor view is cast to ViewGroup. addView without an index appends the panel as
            // the last child, so it draws over the rest of the window content.
            this.activity.window.decorView.run {
                this as ViewGroup
                addView(
                    contentView
                )
            }
        }
    }

    /**
     * Registers the given contents in a group, so their padding follows the navigation bar insets
     */
    fun addContents(contents: List<NavBarHelper.PaddedContent?>, group: Int) {
        // Nothing is registered while translucent. Each new content gets the group's current
        // padding at once.
        if (!this.translucent) {
            val contentGroup = this.getContentGroup(group)

            for (content in contents.filterNotNull()) {
                contentGroup.addContent(content)
            }
        }

    }
    /**
     * Captures a view's own spacing once, at construction, and later adds the bar inset on top of
     * it, so repeated layouts never accumulate.
     */
    class PaddedContent(val view: View, val isBottomPadding: Boolean, val isRightPadding: Boolean, val isLeftPadding: Boolean,
                                 val isMarginOffset: Boolean) {

        private val padding = Rect()

        init {
            // In margin mode the view's layout params must already be MarginLayoutParams, or the
            // cast throws.
            if (isMarginOffset) {
                (view.layoutParams as ViewGroup.MarginLayoutParams
                        ).run {
                    this@PaddedContent.padding.left = leftMargin
                    this@PaddedContent.padding.top = topMargin
                    this@PaddedContent.padding.right = rightMargin
                    padding.bottom = bottomMargin
                }
            } else {
                padding.left = view.paddingLeft
                padding.top = view.paddingTop
                padding.right = view.paddingRight
                padding.bottom = view.paddingBottom
            }
        }

        /**
         * The inset is added to the captured base only on enabled edges; the top keeps its base
         * value. Example: base bottom 16 and inset bottom 48 with isBottomPadding true gives 64;
         * with the flag false it stays 16.
         */
        fun applyPadding(padding: Rect) {
            val left =
                this.padding.left + if (
                    this@PaddedContent.isLeftPadding)
                    padding.left else 0
            val right =
                this.padding.right + if (
                    this@PaddedContent.isRightPadding)
                    padding.right else 0
            val bottom =
                this.padding.bottom + if (
                    this@PaddedContent.isBottomPadding)
                    padding.bottom else 0

            // The margins are written into the existing params, and the params are assigned back
            // so the view requests a new layout. The top margin is left untouched.
            if (this.isMarginOffset) {
                (this.view.layoutParams as ViewGroup.MarginLayoutParams).run {
                    this.leftMargin = left
                    this.rightMargin = right
                    this.bottomMargin = bottom
                    this@PaddedContent.view.layoutParams = this
                }
            } else {
                view.setPadding(left, this.padding.top, right, bottom)
            }
        }

        /**
         * Equality uses the view and the four flags, not the captured base. Registering the same
         * view with the same flags twice in a group therefore changes nothing, because addContent
         * checks contains first.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is NavBarHelper.PaddedContent) {
                if (
                    this.view != other.view ||
                    this.isBottomPadding != other.isBottomPadding ||
                    this.isRightPadding != other.isRightPadding ||
                    this.isLeftPadding != other.isLeftPadding ||
                    this.isMarginOffset != other.isMarginOffset) {
                    return false
                }
                return true
            }
            return false
        }

        /**
         * Combines the same fields as equals with the usual 31 multiplier, so equal contents hash
         * alike.
         */
        override fun hashCode(): Int {
            var result = view.hashCode()
            result = 31 * result + (if (isBottomPadding) 1 else 0)
            result = 31 * result + (if (isRightPadding) 1 else 0)
            result = 31 * result + (if (isLeftPadding) 1 else 0)
            result = 31 * result + (if (isMarginOffset) 1 else 0)
            return result
        }

        override fun toString(): String {
            return ("Content(view=" + this.view + ", isBottomPadding=" + this.isBottomPadding + ", isRightPadding=" +
                    this.isRightPadding + ", isLeftPadding=" + this.isLeftPadding + ", isMarginOffset=" +
                    this.isMarginOffset + ")")
        }
    }

    /**
     * When true, insets pass through unchanged, no contents are registered, and colors go straight
     * to the window's navigation bar instead of the panel.
     */
    var translucent = false
        protected set

    /**
     * Base color last given to setBaseColor; a null is stored but changes neither mode nor tint.
     */
    var tintColor: Int? = null
    /**
     * Base color that color mode 3 lightens or darkens through blendColors.
     */
    var tintBase: Int = 0
        protected set

    /**
     * Last value handed to setLightNavBar; null until then.
     */
    var lightNavBar: Boolean? = null
        protected set

    /**
     * Last color passed to setNavBarColor, stored even when null, so setBaseColor can skip
     * repeated tints.
     */
    var lastNavBarColor: Int? = null
        protected set

    /**
     * The JVM setter is renamed because its default name would clash with the private
     * setColorMode(Int) below; putNavBarSide avoids the same clash with setNavBarSide. colorMode
     * is -1 before any base color, then 1, 2 or 3 from computeColorMode.
     */
    @set:JvmName("putColorMode")
    protected var colorMode: Int = -1
    //sides: 0 = bottom, 1 = right, 2 = left, 3 = none

    @set:JvmName("putNavBarSide")
    var navBarSide = 3
        protected set
    /**
     * Thickness of the bar edge last found by resolveSide, 0 when no edge had an inset.
     */
    protected var lastInset: Int = 0

    /**
     * Base colors for bottom, right and left bars in that order, filled by loadColorModes.
     */
    private var modeColor0: Int = 0
    private var modeColor1: Int = 0
    private var modeColor2: Int = 0

    /**
     * Ends of the blend used by color mode 4; computeTint returns null in that mode while either
     * is null.
     */
    private var gradientStart: Int? = null
    private var gradientEnd: Int? = null

    /**
     * Panel painted behind the bar when not translucent; created on demand by attachContainer.
     */
    private var contentView: FrameLayout? = null
    private lateinit var contentGroups: MutableMap<Int, ContentGroup>

    /**
     * Single-edge padding last pushed to the groups. setNavBarSide compares against it so groups
     * are relaid only on a real change.
     */
    private var lastNavPadding: Rect = Rect()
    /**
     * Rect last handed to the decor view as system window insets by the inset listener.
     */
    var lastPadding: Rect = Rect()

    init {
        this.loadColorModes(attrId, colorModeArrayId)
    }

    /**
     * Contents sharing one padding, plus listeners told of it. weights holds, per side index, the
     * share of the inset kept on that edge; the rest moves to the opposite edge.
     */
    class ContentGroup {
        val contents: MutableList<PaddedContent> = mutableListOf()
        val listeners: MutableList<PaddingListener> = mutableListOf()
        val weights: FloatArray = floatArrayOf(1f, 1f, 1f, 1f)

        /**
         * Set by layout. getContentGroup lays out each new group before storing it, so addContent
         * never reads this uninitialized.
         */
        lateinit var groupPadding: Rect

        fun addContent(content: PaddedContent) {
            if (!this.contents.contains(content)) {
                this.contents.add(content)

                content.applyPadding(groupPadding)
            }

        }

        /**
         * The incoming padding is copied so the caller's Rect is not altered. Example: side 0,
         * bottom 120, weight 0.25 gives bottom 30 and top raised by 90. Default weights of 1 move
         * nothing, and side 3 keeps the copy as given.
         */
        fun layout(padding: Rect, side: Int) {
            //layout contents
            this.groupPadding = Rect(padding)

            when (side) {
                0 -> {
                    val bottom = (padding.bottom * weights[side]).toInt()

                    this.groupPadding.bottom = bottom
                    this.groupPadding.top += padding.bottom - bottom
                }
                1 -> {
                    val right = (padding.right * weights[side]).toInt()

                    this.groupPadding.right = right
                    this.groupPadding.left += padding.right - right
                }
                2 -> {
                    val left = (padding.left * weights[side]).toInt()

                    this.groupPadding.left = left
                    this.groupPadding.right += padding.left - left
                }
            }

            for (content in contents) {
                content.applyPadding(groupPadding)
            }

            //notify observing listeners
            for (listener in listeners) {
                listener.onPaddingChanged(groupPadding)
            }
        }
    }


    /**
     * @param translucent - if true, insets will still exist, but can be configured to have no stylings
     */
    fun configure(translucent: Boolean = false, contents: List<PaddedContent?>? = null, group: Int = 0) {
        // Below API 21 nothing is set up, and the group map stays uninitialized.
        if (Build.VERSION.SDK_INT >= 21) {
            // A fresh map drops any groups and listeners from earlier calls.
            this.contentGroups = mutableMapOf()

            // addContents checks the translucent property, which still holds the previous value
            // here because it is assigned afterwards.
            if (contents != null && !translucent) {
                this.addContents(contents, group)
            }

            this.translucent = translucent
        }
    }

    private fun getContentGroup(group: Int): ContentGroup {
        // A new group is laid out with the last padding and side before being stored, so contents
        // added right after get the current inset.
        return this.contentGroups[group] ?: ContentGroup().apply {
            this.layout(this@NavBarHelper.lastNavPadding, this@NavBarHelper.navBarSide)

            this@NavBarHelper.contentGroups[group] = this
        }
    }

    /**
     * Applies the translucent window if possible

     * @return true if the proper window inset listeners have been set
     */
    fun applyInsets(): Boolean {
        if (Build.VERSION.SDK_INT < 21) {
            return false
        }
        try {
            // The system bar is made transparent; in non-translucent mode the color is painted by
            // the panel instead.
            this.activity.window.navigationBarColor = Color.TRANSPARENT
            //inset translucency
            this.activity.window.decorView.setOnApplyWindowInsetsListener { v, insets ->
                var rect = Rect(insets.stableInsetLeft, 0, insets.stableInsetRight, insets.stableInsetBottom)

                val side = this@NavBarHelper.resolveSide(rect)
                val windowInsets: WindowInsets

                // When the side is unchanged and not 3, the rect from the previous pass is reused.
                // Otherwise the bar's edge is zeroed, so the decor view does not reserve it and
                // the padded groups carry it instead. Example: a 48 px bottom bar with no side
                // insets becomes all zeros.
                if (!this@NavBarHelper.translucent) {
                    when (side) {
                        this@NavBarHelper.navBarSide -> {
                            if (side != 3) {
                                rect = this@NavBarHelper.lastPadding
                            }
                        }
                        0 -> rect.bottom = 0
                        1 -> rect.right = 0
                        2 -> rect.left = 0
                    }

                    this@NavBarHelper.lastPadding = rect

                    windowInsets = v.onApplyWindowInsets(insets.replaceSystemWindowInsets(
                        rect.left,
                        rect.top,
                        rect.right,
                        rect.bottom))
                } else {
                    windowInsets = v.onApplyWindowInsets(insets)
                }

                // The side change is applied after dispatch. resolveSide has already stored the
                // new thickness in lastInset, which setNavBarSide reads.
                if (this@NavBarHelper.navBarSide != side) {
                    this@NavBarHelper.setNavBarSide(side)
                }

                windowInsets
            }

            // On Android P and above, the window may also lay out into short-edge display cutouts.
            if (!this@NavBarHelper.translucent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this@NavBarHelper.activity.window.attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
            }
            return true
        } catch (e: Exception) {
            e.printDebug()
            return false
        }
    }

    /**
     * Bottom wins over right, and right over left, and lastInset is written as a side effect.
     * Example: bottom 0, right 96 gives side 1 and lastInset 96.
     */
    private fun resolveSide(rect: Rect): Int {
        val side: Int

        if (rect.bottom != 0) {
            //bottom nav bar
            this.lastInset = rect.bottom

            side = 0
        } else if (rect.right != 0) {
            //nav bar on the right
            this.lastInset = rect.right

            side = 1
        } else if (rect.left != 0) {
            //nav bar on the left
            this.lastInset = rect.left

            side = 2
        } else {
            side = 3

            this.lastInset = 0
        }

        return side
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun setNavBarColor(color: Int?) {
        // The color is recorded before the null check, so a null clears the stored color.
        this.lastNavBarColor = color

        if (color != null) {
            // A translucent window colors the system bar itself. Otherwise the panel's background
            // carries the color, and nothing happens if the panel is not attached yet.
            if (this.translucent) {
                this.activity.window.navigationBarColor = color
            } else if (this.contentView != null) {
                this.contentView!!.setBackgroundColor(color)
            }
        }
    }

    /**
     * The order is fixed: the mode comes first because computeTint and isLightColor both read
     * colorMode, then the tint, then the icon lightness from that tint. Each step acts only when
     * its value changed.
     */
    fun setBaseColor(color: Int?) {
        this.tintColor = color

        if (color != null) {
            val mode = this.computeColorMode()

            if (mode != this.colorMode) {
                this.setColorMode(mode)
            }

            val tinted = this.computeTint()

            if (tinted != this.lastNavBarColor) {
                this.setNavBarColor(tinted)
            }

            val isLight = isLightColor(tinted)

            if (isLight != this.lightNavBar) {
                this.setLightNavBar(isLight, tinted)
            }
        }
    }

    /**
     * Missing array entries keep the 0xFFFFFF default. Its zero alpha yields color mode 2, a
     * transparent tint.
     */
    private fun loadColorModes(attrId: Int, colorModeArrayId: Int?) {
        this.modeColor0 = 0xFFFFFF
        this.modeColor1 = 0xFFFFFF
        this.modeColor2 = 0xFFFFFF

        // An explicit array id wins; otherwise the id comes from the theme attribute through
        // ResourceHelper. An id of 0 keeps the defaults.
        val id = colorModeArrayId ?: ResourceHelper.resolveThemeResourceId(attrId, this.activity)

        if (id != 0) {
            val colors = this.activity.resources.getIntArray(id)

            if (colors.isNotEmpty()) {
                this.modeColor0 = colors[0]

                if (colors.size > 1) {
                    this.modeColor1 = colors[1]

                    if (colors.size > 2) {
                        this.modeColor2 = colors[2]
                    }
                }
            }

            // Entries 3 to 5 replace the first three on these levels. Example: on API 24 a
            // four-entry array uses entry 3 for the bottom, while right and left keep entries 1
            // and 2.
            if (Build.VERSION.SDK_INT < 26) {
                //later entries are used on lower API levels
                if (colors.size > 3) {
                    this.modeColor0 = colors[3]

                    if (colors.size > 4) {
                        this.modeColor1 = colors[4]

                        if (colors.size > 5) {
                            this.modeColor2 = colors[5]
                        }
                    }
                }
            }
        }
    }

    /**
     * Side 3 gives null, which setBaseColor stores without changing mode or tint.
     */
    private fun resolveSideColor(): Int? {
        return when (this.navBarSide) {
            0 -> this.modeColor0

            1 -> this.modeColor1

            2 -> this.modeColor2

            else -> null
        }
    }

    /**
     * Alpha 0 maps to mode 2, alpha 1 to 127 to mode 1, and 128 to 255 to mode 3; a null tint
     * gives -1. Example: 0x80112233 has alpha 128, so mode 3.
     */
    private fun computeColorMode(): Int {
        return if (this.tintColor != null) {
            val alpha = Color.alpha(this.tintColor!!)

            if (alpha == 0) {
                2
            } else if (1 > alpha || 127 < alpha) {
                3
            } else 1
        } else -1
    }

    /**

     * @param weight if provided as a float, it indicates need for a blend weight. Must be 0..1
     * *
     * @return tint according to our color mode
     */
    private fun computeTint(weight: Float? = null): Int? {
        return when (this.colorMode) {
            // Alpha is stretched from 0..127 to the full range; alpha 64 becomes 129 and alpha 127
            // becomes 255.
            1 -> {
                if (this.tintColor != null) {
                    val highlight = (Color.alpha(this.tintColor!!) * 2) + 1

                    ColorUtils.setAlphaComponent(this.tintColor!!, highlight)
                } else null
            }

            // Alpha 128..255 maps to 1..255, for example 192 to 129, before the color is blended
            // onto tintBase.
            3 -> {
                if (this.tintColor != null) {
                    val highlight = (Color.alpha(this.tintColor!!) - 128) * 2 + 1

                    this.blendColors(this.tintBase, ColorUtils.setAlphaComponent(this.tintColor!!, highlight))
                } else null
            }

            2 -> Color.TRANSPARENT

            // Needs both gradient ends and a weight, otherwise null; setBaseColor calls without a
            // weight.
            4 -> {
                if (this.gradientStart != null && this.gradientEnd != null && weight != null)
                    ColorUtils.blendARGB(this.gradientStart!!, this.gradientEnd!!, weight)
                else
                    null
            }

            else -> null
        }
    }

    /**
     * Unless translucent, the panel is shown for modes that paint a color and hidden for
     * transparent mode 2; -1 leaves visibility alone.
     */
    private fun setColorMode(mode: Int) {
        this.colorMode = mode

        if (!this.translucent) {
            when (mode) {
                2 -> //color is transparent
                    //hide default fallback
                    if (this.contentView != null) {
                        this.contentView!!.visibility = View.GONE
                    }

                1, 3, 4 ->
                {
                    if (this.contentView != null) {
                        this.contentView!!.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * On API 26 and above, only the light-navigation flag bit is set or cleared, so other system
     * UI flags survive. Below that there is no such flag, so a light tint is darkened halfway to
     * black and shown on the panel, even in mode 2. Opaque white becomes about mid gray.
     */
    fun setLightNavBar(isLight: Boolean?, tint: Int?) {
        this.lightNavBar = isLight

        if (isLight != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                if (isLight) {
                    this.activity.window.decorView.systemUiVisibility =
                        this.activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    this.activity.window.decorView.systemUiVisibility =
                        this.activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
            } else if (isLight) {
                //time to make the color dark ourselves
                //then show the default fallback

                if (this.colorMode == 2 && this.contentView != null)
                    this.contentView!!.visibility = View.VISIBLE

                if (tint != null)
                    this.setNavBarColor(ColorUtils.blendARGB(tint, Color.BLACK, 0.5F))
            }
        }
    }

    /**
     * Each overlay channel acts around 128. Above it, the base is multiplied by 1 plus 0.05 per
     * step over 128; below it, the base is divided by 1 plus 0.05 times the overlay value; exactly
     * 128 keeps the base. Example: base 100 with overlay 148 gives 200, and with overlay 20 gives
     * 50. Alpha comes from the overlay.
     */
    private fun blendColors(base: Int, overlay: Int): Int {
        val baseRed = Color.red(base).toFloat()
        val baseGreen = Color.green(base).toFloat()
        val baseBlue = Color.blue(base).toFloat()

        val alpha = Color.alpha(overlay)
        val redOverlay = Color.red(overlay).toFloat()
        val greenOverlay = Color.green(overlay).toFloat()
        val blueOverlay = Color.blue(overlay).toFloat()

        val highlight = 0.05f

        val redResult =
            if (redOverlay > 128.0f)
                baseRed * (1f + highlight * (redOverlay - 128.0f))
            else if (redOverlay < 128.0f)
                baseRed / (1f + highlight * redOverlay)
            else
                baseRed
        val greenResult =
            if (greenOverlay > 128.0f)
                baseGreen * (1f + highlight * (greenOverlay - 128.0f))
            else if (greenOverlay < 128.0f)
                baseGreen / (1f + highlight * greenOverlay)
            else
                baseGreen
        val blueResult =
            if (blueOverlay > 128.0f)
                baseBlue * (1f + highlight * (blueOverlay - 128.0f))
            else if (blueOverlay < 128.0f)
                baseBlue / (1f + highlight * blueOverlay)
            else
                baseBlue

        val max = max(max(redResult, greenResult), blueResult)

        val redFinal: Float
        val greenFinal: Float
        val blueFinal: Float

        // If any channel overflows, all three are scaled so the largest is 255, keeping their
        // ratios. Example: 400, 200, 100 become 255, 127, 63.
        if (max > 255.0f) {
            redFinal = redResult / max * 255.0f
            greenFinal = greenResult / max * 255.0f
            blueFinal = blueResult / max * 255.0f
        } else {
            redFinal = redResult
            greenFinal = greenResult
            blueFinal = blueResult
        }

        return Color.argb(alpha, redFinal.toInt(), greenFinal.toInt(), blueFinal.toInt())
    }

    /**
     * Weighted luminance times alpha, divided by 255 squared, gives 0..1; above 0.8 counts as
     * light. Opaque white gives 1, while opaque 0xFF808080 gives about 0.50, which is dark. A null
     * color gives null.
     */
    private fun isLightColor(color: Int?): Boolean? {
        return color?.let {
            if (this.colorMode != 2) {
                val luminance =
                    Color.red(it) * 0.2126 +
                            Color.green(it) * 0.7152 +
                            Color.blue(it) * 0.0722

                val factor = (luminance * Color.alpha(it)) / 65025.0

                factor > 0.8f
            } else {
                // In mode 2 the tint is transparent, so the answer rests on the base color:
                // anything but exactly 0xFFFFFF counts as light.
                this.tintColor != 0xFFFFFF
            }
        }
    }

    /**
     * Only the current side's edge receives the inset; side 3 gives an empty rect.
     */
    private fun buildPadding(inset: Int): Rect {
        val padding = Rect(0, 0, 0, 0)

        when (this.navBarSide) {
            0 -> padding.bottom = inset

            1 -> padding.right = inset

            2 -> padding.left = inset
        }

        return padding
    }

    /**
     * Updates the group paddings, the fallback panel and the tint for the given nav bar side
     */
    fun setNavBarSide(side: Int) {
        this.navBarSide = side

        val inset = if (side == 3) 0 else this.lastInset

        val padding = this.buildPadding(inset)

        // Rect equality compares coordinates, so groups are relaid only when the side or the
        // thickness changed.
        if (padding != this.lastNavPadding) {
            for (group in this.contentGroups.values) {
                group.layout(padding, this.navBarSide)
            }

            this.lastNavPadding = padding
        }

        if (!this.translucent) {
            if (this.contentView == null) {
                this.attachContainer()
            }

            if (this.navBarSide == 3) {
                //no nav bar to display

                this.contentView!!.visibility = View.GONE
            } else {
                // The panel matches the bar: full width and inset tall at the bottom, or inset
                // wide and full height at a side, pinned there by gravity.
                val params: FrameLayout.LayoutParams

                if (this.navBarSide == 0) {
                    params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, inset)
                    params.gravity = Gravity.BOTTOM
                } else {
                    params = FrameLayout.LayoutParams(inset, FrameLayout.LayoutParams.MATCH_PARENT)

                    if (this.navBarSide == 2)
                        params.gravity = Gravity.LEFT
                    else
                        params.gravity = Gravity.RIGHT
                }

                this.contentView!!.layoutParams = params

                this.contentView!!.visibility = View.VISIBLE
            }
        }

        // The side's color is taken from the array. With side 3 in non-translucent mode, the
        // current color is kept. Example: the default 0xFFFFFF has alpha 0, so setBaseColor
        // selects mode 2 and a transparent tint.
        if (this.translucent || this.navBarSide != 3) {
            val tintColor = this.resolveSideColor()

            if (tintColor != this.tintColor) {
                this.setBaseColor(tintColor)
            }
        }
    }

    interface PaddingListener {
        fun onPaddingChanged(padding: Rect)
    }
}
