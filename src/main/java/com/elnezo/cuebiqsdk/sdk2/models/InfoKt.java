/*
 * Gets a Category's Location part: a Location returns itself, a Both returns its inner location,
 * and any other kind returns null.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

import kotlin.jvm.internal.Intrinsics;

public final class InfoKt {
  public static final Category.Location getLocation(Category category) {
    Intrinsics.checkParameterIsNotNull(category, "receiver$0");
    return category instanceof Category.Location ? (Category.Location)category : (category instanceof Category.Both ? ((Category.Both)category).getLocation() : null);
  }
}
