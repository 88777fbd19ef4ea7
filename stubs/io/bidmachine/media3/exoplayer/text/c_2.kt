// Stand-in for the bundled media library's text output role (a marker).
package io.bidmachine.media3.exoplayer.text

interface c_2
