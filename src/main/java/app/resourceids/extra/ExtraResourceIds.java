package app.resourceids.extra;

/**
 * View id resource.
 */
public final class ExtraResourceIds {
  
  public static final int extraId = 2131362313;
}
