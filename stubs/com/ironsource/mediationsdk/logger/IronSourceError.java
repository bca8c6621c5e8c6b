package com.ironsource.mediationsdk.logger;

/** Stand-in for IronSource's error report (not served). */
public class IronSourceError {
}
