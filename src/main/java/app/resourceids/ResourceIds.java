package app.resourceids;

/**
 * Attribute resource ids.
 */
public final class ResourceIds {
  
  public static final int firstId;
  
  public static final int secondId;
  
  public static final int thirdId;

  static {
    firstId = 2130968665;
    secondId = 2130968817;
    thirdId = 2130968862;
  }
}
