/* Stand-in for Play's in-app review (not served as a jar): see ReviewManager. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
