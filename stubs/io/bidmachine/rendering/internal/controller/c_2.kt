// Stand-in for the ad SDK's ad controller.
package io.bidmachine.rendering.internal.controller

class c_2
