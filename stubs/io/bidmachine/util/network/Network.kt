// Stand-in for the ad SDK's network request and its failure callback.
package io.bidmachine.util.network

class a_2

interface b_2 {
    fun c(request: a_2)
}
