package de.galvitix.volleyball;

public final class R {
  private R() {}
}
