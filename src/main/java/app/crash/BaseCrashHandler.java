package app.crash;

import handler.HandlerBase;
import handler.HandlerCapability;

import marker.ConstructorMarker;

public abstract class BaseCrashHandler extends HandlerBase implements HandlerCapability {
  /**
   * options is ignored; since the no-argument constructor is private, subclasses must call this
   * one.
   */
  public BaseCrashHandler(ConstructorMarker options) {
    this();
  }

  private BaseCrashHandler() {}
}
