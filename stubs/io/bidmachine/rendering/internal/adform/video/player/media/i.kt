// Stand-in for the ad SDK's video player role (a marker).
package io.bidmachine.rendering.internal.adform.video.player.media

interface i
