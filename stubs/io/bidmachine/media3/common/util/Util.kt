// Stand-in for the bundled media library's utilities: a sized value.
package io.bidmachine.media3.common.util

class m_2(@JvmField val a: Int)
