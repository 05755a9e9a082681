/*
 * Fixed boolean switches parsed from string literals. parseBoolean returns true only for true,
 * ignoring case, so two flags are on and three are off.
 */
package com.pelvalix.weather.forecast;

public final class FeatureFlags {
  public static final boolean PRIMARY_FEATURE_ENABLED = Boolean.parseBoolean("false");
  public static final boolean SECONDARY_FEATURE_ENABLED = Boolean.parseBoolean("true");
  public static final boolean EXTRA_FEATURE_ENABLED = Boolean.parseBoolean("false");
  public static final boolean OPTIONAL_FEATURE_ENABLED = Boolean.parseBoolean("true");
  public static final boolean DEBUG_MODE = Boolean.parseBoolean("false");
}
