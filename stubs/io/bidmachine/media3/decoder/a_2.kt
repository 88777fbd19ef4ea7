// Stand-in for the bundled media library's crypto config.
package io.bidmachine.media3.decoder

interface a_2
