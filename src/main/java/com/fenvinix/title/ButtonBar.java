package com.fenvinix.title;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A menu's buttons, drawn from one sheet with a frame per value. The order maps each position to
 * the value it stands for; moving steps one position and wraps at both ends.
 */
public final class ButtonBar {
    private Sprite sheet;
    private byte[] order;
    private int position;
    private boolean active = true;
    private boolean visible = true;
    private int clipX, clipY, clipWidth, clipHeight;

    public final void init(int x, int y, String path, int columns, int rows) {
        sheet = Utils.loadSprite(path, columns, rows);
        sheet.setPosition(x, y);
    }

    public final void setOrder(byte[] values) {
        order = values;
        position = 0;
    }

    public final int getSelected() {
        return order[position];
    }

    public final void moveUp() {
        position = (position + order.length - 1) % order.length;
    }

    public final void moveDown() {
        position = (position + 1) % order.length;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setBounds(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public final int getX() {
        return sheet.getX();
    }

    public final int getY() {
        return sheet.getY();
    }

    /**
     * Draws the selected value's frame inside the bounds, then gives the caller its clip back.
     */
    public final void paint(Graphics g) {
        if (!visible)
            return;
        int x = g.getClipX(), y = g.getClipY(), width = g.getClipWidth(), height = g.getClipHeight();
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        sheet.setFrame(getSelected());
        sheet.paint(g);
        g.setClip(x, y, width, height);
    }
}
