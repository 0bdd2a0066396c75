package com.zzhoujay.richtext.callback;

import java.util.List;

/**
 * Replacement for RichText's image click callback: all image URLs of the text and the index of
 * the tapped one.
 */
public interface OnImageClickListener {
    void imageClicked(List<String> imageUrls, int position);
}
