package com.melsato.ui.builder;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.view.ValidationComponentUtils;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Wraps a content component and lays small severity icons over those of its components that have
 * validation messages. A component is tied to messages by its message keys
 * ({@link ValidationComponentUtils#setMessageKeys}); its icon sits on its lower leading corner and
 * shows the messages as tool tip. Icons follow every change of the validation result and every
 * layout of the content. A component inside a scroll pane, such as a list or a table, is marked on
 * the scroll pane.
 */
public class IconFeedbackPanel extends JLayeredPane
{
    private static final long serialVersionUID = 1L;

    private static final Integer CONTENT_LAYER = Integer.valueOf(1);

    private static final Integer FEEDBACK_LAYER = Integer.valueOf(2);

    private final ValidationResultModel model;

    private final JComponent content;

    /**
     * @param model the validation results to show
     * @param content the component to wrap
     */
    public IconFeedbackPanel(ValidationResultModel model, JComponent content) {
        this.model = model;
        this.content = content;
        setLayout(new ContentLayout());
        add(content, CONTENT_LAYER);
        model.addPropertyChangeListener(ValidationResultModel.PROPERTY_RESULT, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt) {
                updateFeedback();
            }
        });
    }

    /**
     * Lays out the content, then places the icons over the components where they now are.
     */
    @Override
    protected void validateTree() {
        super.validateTree();
        updateFeedback();
    }

    /**
     * Replaces all icons by those of the current validation result.
     */
    private void updateFeedback() {
        for (int i = getComponentCount() - 1; i >= 0; i--) {
            if (getLayer(getComponent(i)) == FEEDBACK_LAYER.intValue()) {
                remove(i);
            }
        }
        ValidationResult result = model.getResult();
        if (!result.isEmpty()) {
            visit(content, result);
        }
        repaint();
    }

    /**
     * Marks each component below container that has message keys, without looking inside it.
     */
    private void visit(Container container, ValidationResult result) {
        for (Component child : container.getComponents()) {
            Object[] keys = child instanceof JComponent
                    ? ValidationComponentUtils.getMessageKeys((JComponent) child) : null;
            if (keys != null) {
                addFeedback((JComponent) child, result.subResult(keys));
            }
            else if (child instanceof Container) {
                visit((Container) child, result);
            }
        }
    }

    /**
     * Adds the icon of the given messages over the component, if it has messages and is visible.
     */
    private void addFeedback(JComponent component, ValidationResult messages) {
        if (messages.isEmpty()) {
            return;
        }
        Component anchor = component;
        if (component.getParent() instanceof JViewport && component.getParent().getParent() != null) {
            anchor = component.getParent().getParent();
        }
        for (Component c = anchor; c != content; c = c.getParent()) {
            if (c == null || !c.isVisible()) {
                return;
            }
        }
        JLabel label = new JLabel(ValidationResultViewFactory.getSmallIcon(messages.getSeverity()));
        label.setToolTipText("<html>" + messages.getMessagesText().replace("\n", "<br>") + "</html>");
        label.setSize(label.getPreferredSize());
        Rectangle bounds = SwingUtilities.convertRectangle(anchor.getParent(), anchor.getBounds(), this);
        int x = anchor.getComponentOrientation().isLeftToRight() ? bounds.x : bounds.x + bounds.width - 1;
        label.setLocation(x - label.getWidth() / 2, bounds.y + bounds.height - label.getHeight() + 2);
        add(label, FEEDBACK_LAYER);
    }

    /**
     * Gives the content the whole panel; the icons keep the bounds set when they are added.
     */
    private final class ContentLayout implements LayoutManager
    {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return content.getPreferredSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return content.getMinimumSize();
        }

        public void layoutContainer(Container parent) {
            content.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        }
    }
}
