// Stand-in for the ad SDK's MRAID dialog model: a is its message.
package io.bidmachine.rendering.model

class U_2(@JvmField val a: String?)
