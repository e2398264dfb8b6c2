/*
 * An empty final class with no fields or methods.
 */
package com.zalveno.updateservice.net;

public final class Marker {
}
