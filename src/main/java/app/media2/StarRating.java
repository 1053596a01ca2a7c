package app.media2;

import android.os.Bundle;

import t5.c1_2;

/**
 * A rating expressed as a number of stars.
 */
public final class StarRating extends s3_2 {

  private static final String MAX_STARS_KEY = c1_2.s0(1);
  private static final String STAR_RATING_KEY = c1_2.s0(2);

  /**
   * Rebuilds a StarRating from a Bundle through fromBundle.
   */
  public static final k_2.a_2<StarRating> CREATOR = bundle ->
          fromBundle(bundle);

  /** The maximum number of stars. */
  private final int maxStars;
  /** The star-rating value, or -1 if unrated. */
  private final float starRating;

  /**
   * Creates an unrated instance.
   *
   * @param maxStars The maximum number of stars.
   */
  public StarRating(int maxStars) {
    // Requires a positive maxStars. An unrated instance stores -1 as its rating.
    t5.a_2.b(maxStars > 0, "maxStars must be a positive integer");
    this.maxStars = maxStars;
    this.starRating = -1.0F;
  }

  /**
   * Creates a rated instance.
   *
   * @param maxStars The maximum number of stars.
   * @param starRating The star rating (greater or equal to 0, less or equal to maxStars).
   */
  public StarRating(int maxStars, float starRating) {
    t5.a_2.b(maxStars > 0, "maxStars must be a positive integer");
    // A rated value must lie in [0, maxStars]. With 5 stars, 5.0 is accepted and 5.5 is not.
    t5.a_2.b(
        starRating >= 0f && starRating <= maxStars,
        "starRating is out of range [0, maxStars]");
    this.maxStars = maxStars;
    this.starRating = starRating;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof StarRating)) {
      return false;
    }
    StarRating that = (StarRating) o;
    // Exact float comparison. Two unrated instances match because both store -1.
    return maxStars == that.maxStars && starRating == that.starRating;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares.
    return m8.k_2.b(maxStars, starRating);
  }

  private static StarRating fromBundle(Bundle bundle) {
    // The stored rating type must be the star rating type (2).
    t5.a_2.a(bundle.getInt(s3_2.a, -1) == 2);
    // A missing max-stars entry falls back to 5 stars.
    int maxStars = bundle.getInt(MAX_STARS_KEY, 5);
    float starRating = bundle.getFloat(STAR_RATING_KEY, -1.0F);
    // -1 goes to the unrated constructor, because the rated constructor requires a value of at
    // least 0.
    return starRating == -1.0F
        ? new StarRating(maxStars) : new StarRating(maxStars, starRating);
  }
}
