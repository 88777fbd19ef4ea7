// Stand-in for the ad SDK's IAB (MRAID and VAST) types; the ad service behind them is not rebuilt.
package io.bidmachine.iab

/** An IAB error with its code. */
class b_2(@JvmField val a: Int)
