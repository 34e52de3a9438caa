/*
 * Groups three compile-time integer constants in one final, never-instantiated-by-design holder
 * class.
 */
package app.resourceids;

/**
 * Attribute resource ids.
 */
public final class ResourceIds {
  
  public static final int firstId = 2130968665;
  
  public static final int secondId = 2130968817;
  
  public static final int thirdId = 2130968862;
}
