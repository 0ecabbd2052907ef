/*
 * Declares a public class with no members.
 */
package com.solnevel.conductor.mapagestion;

public class MapViewConfigMapBox {
}
