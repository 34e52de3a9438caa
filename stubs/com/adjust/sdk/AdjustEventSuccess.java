/*
 * Stand-in for the Adjust SDK's AdjustEventSuccess: the report of an event
 * that Adjust's server accepted.
 * There is no server here, so none is ever made by the stand-in.
 */
package com.adjust.sdk;

public class AdjustEventSuccess {
}
