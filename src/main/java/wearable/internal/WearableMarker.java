package wearable.internal;

/**
 * Empty class that adds no members to Marker.
 */
public final class WearableMarker implements Marker {}
