package com.brivirio.util;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

/**
 * The pool given to the Glide transformations: it keeps no bitmaps, so each transformation draws
 * into a new one and never into a bitmap another image still shows.
 */
public class CustomBitmapPool extends BitmapPoolAdapter {
}
