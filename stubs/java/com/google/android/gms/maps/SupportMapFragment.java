/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment), which no
 * registry here serves in a support-library form. A plain support Fragment with no map: the app's
 * subclass uses only the Fragment life cycle.
 */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
}
