/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): a panel that shows an image.
 */
package com.installshield.wizard.awt;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;

public class ImagePanel extends Container {
    private final Image image;

    public ImagePanel(Image image) {
        this.image = image;
    }

    public void paint(Graphics g) {
        g.drawImage(image, 0, 0, this);
    }
}
