package com.melsato.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Content of a splash or about box: header lines (the first one, the product title, in a larger
 * bold font) above an image, and a progress label at the bottom whose text the caller changes.
 */
public class SplashContent extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * @param headerLines the lines above the image, e.g. title and version
     * @param image the image, or {@code null} for none
     * @param progress the label shown at the bottom, made by {@link #createProgressLabel()}
     */
    public SplashContent(String[] headerLines, Icon image, JLabel progress) {
        super(new BorderLayout(0, 8));
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(12, 12, 12, 12)));

        Box header = new Box(BoxLayout.Y_AXIS);
        for (int i = 0; i < headerLines.length; i++) {
            JLabel line = new JLabel(headerLines[i]);
            if (i == 0) {
                Font font = line.getFont();
                line.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 4));
            }
            header.add(line);
        }
        add(header, BorderLayout.NORTH);
        if (image != null) {
            add(new JLabel(image), BorderLayout.CENTER);
        }
        add(progress, BorderLayout.SOUTH);
    }

    /**
     * @return an empty left-aligned label for the progress or copyright text
     */
    public static JLabel createProgressLabel() {
        JLabel label = new JLabel(" ");
        label.setHorizontalAlignment(SwingConstants.LEFT);
        return label;
    }
}
