/*
 * Two license tiers; PurchaseActivity posts PREMIUM on the event bus after purchase or code
 * activation.
 */
package com.quavotro.purchase.model

enum class License {
    FREE,
    PREMIUM
}
