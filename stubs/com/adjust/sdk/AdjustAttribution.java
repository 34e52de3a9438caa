/*
 * Stand-in for the Adjust SDK's AdjustAttribution: the attribution that Adjust reports to
 * OnAttributionChangedListener.
 * There is no server here, so none is ever made by the stand-in.
 */
package com.adjust.sdk;

public class AdjustAttribution {
}
