/*
 * Renders each ProjectServiceMessage in a list as a level icon, a level label, and one line per
 * line of the message details, each line starting with the project name in italics.
 * getListCellRendererComponent copies the message's data into fields and computes a preferred
 * size. paintComponent and getToolTipText then read those fields, so both show the value passed to
 * the most recent render call. The cell's height grows with the number of detail lines, while its
 * width is fixed.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectServiceMessage;
import com.melsato.assembly.service.ServiceMessage;
import com.melsato.ui.UIUtilities;
import com.melsato.xml.XMLUtilities;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Render a cell in the Message list view.  Creates an icon, a level label, and the message details
 * which can be more than one line.
 */
class MessageListCellRenderer extends DefaultListCellRenderer {
    private final Log log = LogFactory.getLog(getClass());

    private static final Icon FAULT_IMAGE = ValidationResultViewFactory.getSmallErrorIcon();
    private static final Icon WARNING_IMAGE = ValidationResultViewFactory.getSmallWarningIcon();
    private static final Icon INFO_IMAGE = ValidationResultViewFactory.getSmallInfoIcon();
    /**
     * Used whenever the cell lacks focus; it reserves a one-pixel inset on every side.
     */
    private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

    private final Border focusBorder;

    Project project;
    ServiceMessage message;
    String messageLevelLabel;
    String projectName;
    String[] descriptionLines;
    Color levelColor;

    /**
     * This size applies only until the first render call replaces it.
     */
    private Dimension preferredSize = new Dimension(80, 18);
    boolean isSelected;
    private ServiceMessage.Level messageLevel;

    public MessageListCellRenderer() {
        setOpaque(false);
        setBorder(NO_FOCUS_BORDER);
        Border border = UIManager.getBorder("List.focusCellHighlightBorder");
        // Falls back to the empty border when the look and feel defines no focus highlight border.
        focusBorder = (border == null) ? NO_FOCUS_BORDER : border;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The value must be a ProjectServiceMessage; any other type fails with a
        // ClassCastException.
        ProjectServiceMessage projectMessage = (ProjectServiceMessage) value;
        project = projectMessage.getProject();
        projectName = (project != null) ? project.getProjectName() : "No Project";
        message = projectMessage.getMessage();
        messageLevel = message.getLevel();
        messageLevelLabel = message.getLevel().toString();
        // The renderer is reused for every row, so the colour is cleared first; otherwise a
        // fault's red would carry over to the next row.
        levelColor = null;
        switch (message.getLevel()) {
            case Fault:
                setIcon(FAULT_IMAGE);
                levelColor = Color.RED;
                break;
            case Warning:
                setIcon(WARNING_IMAGE);
                levelColor = null;
                break;
            default:
                setIcon(INFO_IMAGE);
                levelColor = null;
                break;
        }

        // Selection is shown only by a bold font; the background and foreground are the list's in
        // both branches.
        if (isSelected) {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            setFont(list.getFont().deriveFont(Font.BOLD));
        }
        else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            setFont(list.getFont());
        }

        setBorder(cellHasFocus ? focusBorder : NO_FOCUS_BORDER);

        String description = message.getDetails();
        // Splitting drops trailing empty strings. For example, "a\nb\n" gives 2 lines, and an
        // empty detail string still gives one empty line.
        String[] lines = description.split("\n");
        descriptionLines = lines;

        // Example: with a font height of 16 and 3 detail lines, the preferred size becomes 100 by
        // 48; insets are not added.
        int preferredHeight = getFontMetrics(getFont()).getHeight() * lines.length;
        int preferredWidth = 100;
        preferredSize = new Dimension(preferredWidth, preferredHeight);
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        // Returns the size from the last render call instead of one computed from the label's own
        // text and icon.
        return preferredSize;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Font currentFont = getFont();
        FontMetrics fontMetrics = g.getFontMetrics();
        String[] messageLines = descriptionLines;
        int lineHeight = fontMetrics.getHeight();

        g.setColor(getForeground());

        Insets insets = getInsets();
        int x = insets.left;
        // The first line's baseline sits one font ascent below the top; later lines step down by
        // the full font height.
        int y = fontMetrics.getAscent();
        //
        // Paint icon
        //
        Icon icon = getIcon();
        if (icon != null) {
            // Centres the icon on the first text line, raised one pixel and clamped to the top
            // inset. Example: line height 16 and icon height 12 give 16-12=4, 4/2-1=1, so the icon
            // is drawn at y=1.
            int yCentered = (lineHeight - icon.getIconHeight()) / 2 - 1;
            if (yCentered < insets.top)
                yCentered = insets.top;
            icon.paintIcon(this, g, x, yCentered);
        }
        // The icon gets a fixed 20-pixel column and the level label 60 more, so detail text starts
        // 80 pixels past the left inset.
        x += 20;

        if (levelColor != null)
            g.setColor(levelColor);
        g.drawString(messageLevelLabel, x, y);
        // Restores the normal colour so that only the level label is drawn red.
        g.setColor(getForeground());

        x += 60;
        // The name is read again at paint time, and "Unknown" is shown when the project has no
        // name.
        if (project != null) {
            projectName = project.getProjectName();
            if (projectName == null) {
                projectName = "Unknown";
                log.debug("project name is unknown");
            }
        }
        else
            projectName = "No Project";

        // The italic font keeps the bold style when the cell is selected, so the prefix matches
        // the rest of the line.
        Font italicFont = currentFont.deriveFont(Font.ITALIC | (currentFont.isBold() ? Font.BOLD : 0));
        int yLineIncr = fontMetrics.getHeight();
        int startX = x;
        for (String messageLine : messageLines) {
            String nameAndDesc = projectName + " : " + messageLine;
            AttributedString styledText = new AttributedString(nameAndDesc);
            styledText.addAttribute(TextAttribute.FONT, currentFont);
            // Skipped for an empty name, since AttributedString rejects an attribute range whose
            // start is not below its end.
            if (projectName.length() > 0)
                styledText.addAttribute(TextAttribute.FONT, italicFont, 0, projectName.length());
            AttributedCharacterIterator iter = styledText.getIterator();
            g.drawString(iter, x, y);
            y += yLineIncr;
            x = startX;
        }
    }

    /**
     * Create the tooltip text for this list cell.
     *
     *
     * @return a tooltip.
     */
    @Override
    public String getToolTipText() {
        List<String> attributes = new ArrayList<String>(10);
        // The tooltip lists the level (in red for faults), the project's full path if there is a
        // project, the summary, and each detail line, each HTML-escaped.
        boolean hightlightRed = (messageLevel == ServiceMessage.Level.Fault);
        String preRed = (hightlightRed) ? "<font color='red'>" : "";
        String postRed = (hightlightRed) ? "</font>" : "";
        attributes.add(preRed + XMLUtilities.toHTML(messageLevelLabel) + postRed);
        if (project != null)
            attributes.add(XMLUtilities.toHTML(project.getProjectFullPath()));
        attributes.add(XMLUtilities.toHTML(message.getSummary()));
        for (String line : descriptionLines) {
            attributes.add(XMLUtilities.toHTML(line));
        }
        return createTooltip(attributes);
    }

    private static String createTooltip(Iterable<String> attributes) {
        StringBuilder builder = new StringBuilder(200);
        for (String attribute : attributes) {
            // A line break follows every entry, including the last.
            builder.append(attribute).append("<br>");
        }
        return UIUtilities.toHTML(builder);
    }
}
