package com.melsato.ui;

import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers for Swing code: HTML and prompt texts, action properties, frames and screen
 * placement, event-thread calls and a few component factories.
 */
public final class UIUtilities
{
    private static final Log LOG = LogFactory.getLog(UIUtilities.class);

    private UIUtilities() {
    }

    /**
     * Wraps text in {@code <html>} tags so that Swing renders it as HTML.
     *
     * @param s the text, which may hold HTML markup
     * @return {@code <html>s</html>}
     */
    public static String toHTML(CharSequence s) {
        return "<html>" + s + "</html>";
    }

    /**
     * Word-wraps plain text into HTML lines of at most {@code width} characters. Line breaks in
     * the text are kept, and a word longer than {@code width} (such as a long path) is cut into
     * pieces of {@code width} characters.
     *
     * @param s the plain text
     * @param width the largest number of characters per line
     * @return the text as HTML, lines joined by {@code <br>}
     */
    public static String toMultilineHTML(String s, int width) {
        StringBuilder html = new StringBuilder(s.length() + 32);
        for (String paragraph : s.split("\n", -1)) {
            if (html.length() > 0) {
                html.append("<br>");
            }
            int lineLength = 0;
            for (String word : paragraph.trim().split("\\s+")) {
                while (word.length() > 0) {
                    if (lineLength > 0 && lineLength + 1 + Math.min(word.length(), width) > width) {
                        html.append("<br>");
                        lineLength = 0;
                    }
                    else if (lineLength > 0) {
                        html.append(' ');
                        lineLength++;
                    }
                    String piece = word.length() > width ? word.substring(0, width) : word;
                    html.append(escapeHTML(piece));
                    lineLength += piece.length();
                    word = word.substring(piece.length());
                }
            }
        }
        return toHTML(html);
    }

    private static String escapeHTML(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Turns a label text into a form prompt by ending it with a colon.
     *
     * @param s the label text
     * @return the trimmed text followed by ':' (not doubled when it already ends with one)
     */
    public static String toPrompt(String s) {
        String t = s.trim();
        return t.endsWith(":") ? t : t + ':';
    }

    /**
     * Like {@link #toPrompt(String)}, with a '*' marking a required field.
     *
     * @param s the label text
     * @return the prompt followed by " *"
     */
    public static String toRequiredPrompt(String s) {
        return toPrompt(s) + " *";
    }

    /**
     * Builds an HTML tooltip with one line per element.
     *
     * @param lines the lines; each is shown through its {@code toString()}
     * @return the HTML tooltip, or {@code null} (no tooltip) when there are no lines
     */
    public static String createTooltip(Object[] lines) {
        if (lines.length == 0) {
            return null;
        }
        StringBuilder tip = new StringBuilder(200);
        for (Object line : lines) {
            if (tip.length() > 0) {
                tip.append("<br>");
            }
            tip.append(line);
        }
        return toHTML(tip);
    }

    /**
     * Builds the property map of an {@link Action}, keyed by the {@code Action} constants, for
     * copying into an action with {@code putValue}. Null arguments and a mnemonic of
     * {@link KeyEvent#CHAR_UNDEFINED} are left out.
     *
     * @param name {@link Action#NAME}
     * @param shortDescription {@link Action#SHORT_DESCRIPTION}, the tooltip
     * @param longDescription {@link Action#LONG_DESCRIPTION}
     * @param icon {@link Action#SMALL_ICON}
     * @param commandKey {@link Action#ACTION_COMMAND_KEY}
     * @param accelerator {@link Action#ACCELERATOR_KEY}
     * @param mnemonic {@link Action#MNEMONIC_KEY}, a key code
     * @param selected {@link Action#SELECTED_KEY}, the state of toggle components showing the
     *            action
     * @return a new modifiable map
     */
    public static Map<String, Object> fillActionProperties(String name, String shortDescription,
            String longDescription, Icon icon, String commandKey, KeyStroke accelerator, int mnemonic,
            boolean selected) {
        Map<String, Object> properties = new HashMap<>();
        putIfNotNull(properties, Action.NAME, name);
        putIfNotNull(properties, Action.SHORT_DESCRIPTION, shortDescription);
        putIfNotNull(properties, Action.LONG_DESCRIPTION, longDescription);
        putIfNotNull(properties, Action.SMALL_ICON, icon);
        putIfNotNull(properties, Action.ACTION_COMMAND_KEY, commandKey);
        putIfNotNull(properties, Action.ACCELERATOR_KEY, accelerator);
        if (mnemonic != KeyEvent.CHAR_UNDEFINED) {
            properties.put(Action.MNEMONIC_KEY, mnemonic);
        }
        properties.put(Action.SELECTED_KEY, selected);
        return properties;
    }

    private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Returns the frame holding the component that fired an event.
     *
     * @param e the event
     * @return the frame, or {@code null} when the source is not inside one
     */
    public static Frame getFrame(ActionEvent e) {
        Object source = e.getSource();
        return source instanceof Component ? getFrameForComponent((Component) source) : null;
    }

    /**
     * Returns the frame holding a component. A popup menu leads to the component that opened
     * it, and a dialog or window to its owner.
     *
     * @param c the component
     * @return the frame, or {@code null} when there is none
     */
    public static Frame getFrameForComponent(Component c) {
        while (c != null && !(c instanceof Frame)) {
            if (c instanceof JPopupMenu) {
                c = ((JPopupMenu) c).getInvoker();
            }
            else if (c instanceof Window) {
                c = ((Window) c).getOwner();
            }
            else {
                c = c.getParent();
            }
        }
        return (Frame) c;
    }

    /**
     * Runs a task on the event dispatch thread and waits for it; on that thread it runs at once.
     *
     * @param r the task
     * @throws InterruptedException if the wait is interrupted
     * @throws InvocationTargetException if the task throws
     */
    public static void invokeAndWait(Runnable r) throws InterruptedException, InvocationTargetException {
        if (EventQueue.isDispatchThread()) {
            r.run();
        }
        else {
            EventQueue.invokeAndWait(r);
        }
    }

    /**
     * Queues a task on the event dispatch thread, to run after the events already queued.
     *
     * @param r the task
     */
    public static void invokeLater(Runnable r) {
        EventQueue.invokeLater(r);
    }

    /**
     * Moves a rectangle, in place, to the centre of the usable area of the window's screen. An
     * empty rectangle, as for a window not sized yet, first gets three quarters of that area; a
     * rectangle larger than that area is shrunk to it.
     *
     * @param w the window whose screen is used
     * @param r the bounds to change
     */
    public static void centerRectangleOnScreen(Window w, Rectangle r) {
        Rectangle screen = screenBounds(w);
        if (r.isEmpty()) {
            r.setSize(screen.width * 3 / 4, screen.height * 3 / 4);
        }
        center(screen, r);
    }

    /**
     * Moves a rectangle, in place, the least distance that puts it inside the usable area of the
     * window's screen. A rectangle larger than that area is first shrunk to it.
     *
     * @param w the window whose screen is used
     * @param r the bounds to change
     */
    public static void pinRectangleToScreen(Window w, Rectangle r) {
        pin(screenBounds(w), r);
    }

    static void center(Rectangle screen, Rectangle r) {
        shrink(screen, r);
        r.x = screen.x + (screen.width - r.width) / 2;
        r.y = screen.y + (screen.height - r.height) / 2;
    }

    static void pin(Rectangle screen, Rectangle r) {
        shrink(screen, r);
        r.x = Math.max(screen.x, Math.min(r.x, screen.x + screen.width - r.width));
        r.y = Math.max(screen.y, Math.min(r.y, screen.y + screen.height - r.height));
    }

    private static void shrink(Rectangle screen, Rectangle r) {
        r.width = Math.min(r.width, screen.width);
        r.height = Math.min(r.height, screen.height);
    }

    private static Rectangle screenBounds(Window w) {
        GraphicsConfiguration gc = w.getGraphicsConfiguration();
        if (gc == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration();
        }
        Rectangle bounds = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
    }

    /**
     * Lays out a button of the main tool bar: text centred under the icon.
     *
     * @param b the button
     * @return the same button, ready to add
     */
    public static Component adjustRocheGlobalButton(JButton b) {
        b.setVerticalTextPosition(AbstractButton.BOTTOM);
        b.setHorizontalTextPosition(AbstractButton.CENTER);
        return b;
    }

    /**
     * Makes the action's accelerator key trigger it anywhere in the root pane's window.
     *
     * @param root the root pane of the window
     * @param a an action whose {@link Action#ACCELERATOR_KEY} is set (nothing happens otherwise)
     */
    public static void assignAccelerator(JRootPane root, Action a) {
        KeyStroke key = (KeyStroke) a.getValue(Action.ACCELERATOR_KEY);
        if (key == null) {
            return;
        }
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, a);
        root.getActionMap().put(a, a);
    }

    /**
     * Creates a component showing the messages of a validation result with their severity
     * icons.
     *
     * @param m the validation result to follow
     * @return the report component
     */
    public static JComponent createReportIconAndTextPane(ValidationResultModel m) {
        return ValidationResultViewFactory.createReportIconAndTextPane(m);
    }

    /**
     * Makes a table scroll to the row of the last element added to a list model, once the
     * table has taken the addition in.
     *
     * @param sil the list whose additions are followed; its indexes are the table's model rows
     * @param t the table showing the list
     */
    public static void scrollToAddition(SelectionInList<?> sil, final JTable t) {
        sil.addListDataListener(new ListDataListener()
        {
            public void intervalAdded(final ListDataEvent e) {
                EventQueue.invokeLater(new Runnable()
                {
                    public void run() {
                        int row = e.getIndex1();
                        if (row < t.getModel().getRowCount()) {
                            int viewRow = t.convertRowIndexToView(row);
                            if (viewRow >= 0) {
                                t.scrollRectToVisible(t.getCellRect(viewRow, 0, true));
                            }
                        }
                    }
                });
            }

            public void intervalRemoved(ListDataEvent e) {
            }

            public void contentsChanged(ListDataEvent e) {
            }
        });
    }

    /**
     * Reports an error that stops the program, before any window exists: it is logged and shown
     * in an error dialog (only logged when there is no display).
     *
     * @param e the cause
     * @param title the dialog title
     * @param message the text shown above the cause's message
     */
    public static void presentExceptionError(Throwable e, String title, String message) {
        LOG.error(message, e);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        JOptionPane.showMessageDialog(null, message + "\n" + e.getMessage(), title,
                JOptionPane.ERROR_MESSAGE);
    }
}
