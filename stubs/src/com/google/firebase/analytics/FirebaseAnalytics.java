// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (not served by the
// registries here; analytics is an outside service). MenuActivity only declares a field of it.
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
}
