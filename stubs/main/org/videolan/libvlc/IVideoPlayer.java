package org.videolan.libvlc;

/**
 * Stand-in for libVLC's surface callback (the video renderer is not rebuilt here).
 */
public interface IVideoPlayer {
    void eventHardwareAccelerationError();

    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
