package com.zero.ta.common.gif;

/**
 * Implemented by a view of the app that an ad may use to play its GIF image. It is handed through
 * show(..., ICustomGifView) to the ad-network adapter unchanged; null means the adapter's own view.
 */
public interface ICustomGifView {
}
