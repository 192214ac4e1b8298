/*
 * Wraps a Google Mobile Ads AdSize and forwards width, height, equality, hashing and text to it,
 * so two wrappers are equal exactly when their wrapped sizes are equal. The named constants are
 * built through the three-argument constructor, whose type string is dropped.
 */
package app.ads;

/**
 * Legacy ad size that wraps a width and height.
 */
@Deprecated
public final class AdSize {
  public static final AdSize FULL_WIDTH = new AdSize(-1, -2, "mb");

  public static final AdSize BANNER = new AdSize(320, 50, "mb");

  public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "as");

  public static final AdSize FULL_BANNER = new AdSize(468, 60, "as");

  public static final AdSize LEADERBOARD = new AdSize(728, 90, "as");

  public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "as");

  public final com.google.android.gms.ads.AdSize adSize;

  public AdSize(com.google.android.gms.ads.AdSize adSize) {
    this.adSize = adSize;
  }

  public final int getWidth() {
    return adSize.getWidth();
  }

  public final int getHeight() {
    return adSize.getHeight();
  }

  @Override
  public final boolean equals(Object other) {
    // A null argument fails the instanceof test, so equals returns false rather than throwing.
    if (!(other instanceof AdSize)) {
      return false;
    }

    AdSize that = (AdSize) other;
    return adSize.equals(that.adSize);
  }

  @Override
  public final int hashCode() {
    return adSize.hashCode();
  }

  @Override
  public final String toString() {
    return adSize.toString();
  }

  // The type string is not used.
  public AdSize(int width, int height, String type) {
    this(new com.google.android.gms.ads.AdSize(width, height));
  }
}
