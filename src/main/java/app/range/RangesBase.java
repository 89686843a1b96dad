package app.range;

/**
 * The part of the ranges facade that RangesKt extends; RangesKt holds the members callers use.
 */
class RangesBase {
}
