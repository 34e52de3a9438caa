/*
 * Stand-in for the Adjust SDK's AdjustSessionFailure: the report of a session
 * that Adjust's server refused.
 * There is no server here, so none is ever made by the stand-in.
 */
package com.adjust.sdk;

public class AdjustSessionFailure {
}
