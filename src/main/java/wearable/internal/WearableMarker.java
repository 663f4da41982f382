package wearable.internal;

import y2.e_2;

/**
 * Empty class that adds no members to y2.e_2.
 */
public final class WearableMarker implements e_2 {}
