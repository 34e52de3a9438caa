/*
 * Stand-in for the Adjust SDK's AdjustSessionSuccess: the report of a session
 * that Adjust's server accepted.
 * There is no server here, so none is ever made by the stand-in.
 */
package com.adjust.sdk;

public class AdjustSessionSuccess {
}
