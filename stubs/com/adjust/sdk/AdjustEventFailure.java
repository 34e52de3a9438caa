/*
 * Stand-in for the Adjust SDK's AdjustEventFailure: the report of an event
 * that Adjust's server refused.
 * There is no server here, so none is ever made by the stand-in.
 */
package com.adjust.sdk;

public class AdjustEventFailure {
}
