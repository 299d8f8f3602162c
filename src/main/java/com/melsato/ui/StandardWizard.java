package com.melsato.ui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Wizard over the added forms (pages): Back, Next, Finish and Cancel buttons. Next goes to the
 * page given by {@link #calculateNext()}, which subclasses override to skip pages; Back returns
 * along the pages visited. Next is shown while there is a next page, Finish on the last one.
 * Finish ends the wizard committed, Cancel and closing the window uncommitted.
 */
public class StandardWizard extends BaseDialog
{
    private static final long serialVersionUID = 1L;

    /** The buttons of a wizard. */
    public enum ButtonTypes
    {
        Back("< Back"),
        Next("Next >"),
        Finish("Finish"),
        Cancel("Cancel");

        private final String label;

        ButtonTypes(String label) {
            this.label = label;
        }
    }

    private final Map<ButtonTypes, JButton> buttons = new EnumMap<>(ButtonTypes.class);

    /** The indexes of the pages visited, from the first to the one shown. */
    private final List<Integer> pageIndexes = new ArrayList<>();

    /**
     * @param reference a component (or window) in the window the wizard belongs to
     * @param title the wizard title
     * @param modal whether the wizard blocks until closed
     */
    public StandardWizard(Component reference, String title, boolean modal) {
        super(reference instanceof Window ? (Window) reference : SwingUtilities.getWindowAncestor(reference),
                title, modal);
        for (final ButtonTypes type : ButtonTypes.values()) {
            JButton button = new JButton(new AbstractAction(type.label)
            {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    buttonPressed(type);
                }
            });
            buttons.put(type, button);
            addButton(button);
        }
    }

    private void buttonPressed(ButtonTypes type) {
        switch (type) {
            case Back:
                if (pageIndexes.size() > 1) {
                    pageIndexes.remove(pageIndexes.size() - 1);
                    setSelectedIndex(pageIndexes.get(pageIndexes.size() - 1));
                }
                break;
            case Next:
                int next = calculateNext();
                if (next < getForms().size()) {
                    pageIndexes.add(next);
                    setSelectedIndex(next);
                }
                break;
            case Finish:
                onFinish();
                break;
            default:
                close(false);
                break;
        }
    }

    /**
     * @param type a button
     * @return the button, whose action may be bound to a model
     */
    public JButton getButton(ButtonTypes type) {
        return buttons.get(type);
    }

    /**
     * @return the index of the page shown, or -1 before the wizard is shown
     */
    public int getCurrentPageIndex() {
        return currentIndex();
    }

    /**
     * @return the pages in the order added
     */
    public List<JComponent> getForms() {
        List<JComponent> pages = new ArrayList<>();
        for (Component form : forms()) {
            pages.add((JComponent) form);
        }
        return pages;
    }

    /**
     * @return the indexes of the pages visited, from the first page to the one shown (Back
     *         removes the last); a live, unmodifiable view
     */
    public List<Integer> getPageIndexes() {
        return Collections.unmodifiableList(pageIndexes);
    }

    /**
     * Shows a page and adjusts the buttons. The visited pages already include it.
     *
     * @param index the index of the page
     */
    public void setSelectedIndex(int index) {
        showForm(index);
        adjustButtons();
    }

    /**
     * Enables Back when there is a page to go back to, and shows Next while
     * {@link #calculateNext()} names a page, Finish otherwise. The enabled state of Next and
     * Finish is left to the caller.
     */
    public void adjustButtons() {
        boolean hasNext = calculateNext() < getForms().size();
        buttons.get(ButtonTypes.Back).getAction().setEnabled(pageIndexes.size() > 1);
        buttons.get(ButtonTypes.Next).setVisible(hasNext);
        buttons.get(ButtonTypes.Finish).setVisible(!hasNext);
    }

    /**
     * @return the index of the page Next goes to, here the one after the current page; an index
     *         past the last page means there is none
     */
    protected int calculateNext() {
        return getCurrentPageIndex() + 1;
    }

    /**
     * Handles Finish: ends the wizard committed.
     */
    public void onFinish() {
        close(true);
    }

    /**
     * Showing the wizard the first time starts it on its first page.
     */
    @Override
    public void setVisible(boolean b) {
        if (b && getCurrentPageIndex() < 0 && !getForms().isEmpty()) {
            pageIndexes.add(0);
            setSelectedIndex(0);
        }
        super.setVisible(b);
    }
}
