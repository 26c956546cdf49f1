/* Stand-in for Google Play services' exception of that name (not served as a jar). */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
