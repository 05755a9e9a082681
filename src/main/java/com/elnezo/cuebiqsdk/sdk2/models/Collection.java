/*
 * Models the on/off collection state as two singleton subclasses, Enabled and Disabled, each
 * reached through its INSTANCE field and told apart by identity.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Collection {
  public Collection(DefaultConstructorMarker marker) {

  }

  private Collection() {

  }

  public static final class Enabled extends Collection {
    public static final Enabled INSTANCE = new Enabled();

    private Enabled() {
      super(null);
    }
  }
  public static final class Disabled extends Collection {
    public static final Disabled INSTANCE = new Disabled();

    private Disabled() {
      super(null);
    }
  }
}
