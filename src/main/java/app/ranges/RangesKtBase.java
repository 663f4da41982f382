package app.ranges;

/** Base of RangesKt; RangesKt's callers use only its own functions. */
abstract class RangesKtBase {
}
