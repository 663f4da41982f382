package wearable.internal;

/**
 * Marker type that WearableMarker implements; it declares no members.
 */
public interface Marker {}
