// Stand-in for the Baidu map SDK (com.baidu.mapapi): describes a text label.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Chained setters store the label's fields, and createOverlay copies them into a new Text.
 */
public final class TextOptions extends OverlayOptions {
    private int fontColor = 0xff000000;
    private int fontSize = 12;
    private String text;
    private LatLng position;

    public TextOptions fontColor(int color) {
        this.fontColor = color;
        return this;
    }

    public TextOptions fontSize(int size) {
        this.fontSize = size;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Text(text, position, fontColor, fontSize);
    }
}
