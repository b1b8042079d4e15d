// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the error a failed load
// reports. The stand-in's loads never fail.
package com.google.android.gms.ads;

/**
 * Empty here; the SDK's LoadAdError carries a code, a message and a domain.
 */
public class LoadAdError {
}
