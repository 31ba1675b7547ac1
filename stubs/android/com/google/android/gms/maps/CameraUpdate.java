/*
 * Stand-in for Google Play services' CameraUpdate, so the project's code runs here; not the real
 * map camera.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
