/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.RuntimeRemoteException),
 * which no registry here serves: the unchecked exception the maps API throws when its remote service fails.
 */
package com.google.android.gms.maps.model;

public final class RuntimeRemoteException extends RuntimeException {
}
