/*
 * Plain stand-in for the video player library's LibVlcException, not a player.
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
}
