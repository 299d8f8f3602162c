package com.melsato.analysis.gui.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes images to files.
 */
public final class PngJpegUtil
{
    private PngJpegUtil() {
    }

    /**
     * Writes the image as a PNG file, replacing any file there.
     */
    public static void savePng(BufferedImage image, File file) throws IOException {
        ImageIO.write(image, "png", file);
    }
}
