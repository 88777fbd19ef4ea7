// Stand-in for the ad SDK's VAST request.
package io.bidmachine.iab.vast

class h
