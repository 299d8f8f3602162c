package com.melsato.ui;

import com.jgoodies.binding.PresentationModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Dialog showing one of a stack of forms at a time. Each form may have a title and a header,
 * shown above it, a footer shown below it, and a description component shown on its left. The
 * buttons are supplied by subclasses. The dialog ends committed (the forms' presentation models
 * get {@code triggerCommit}) or not (they get {@code triggerFlush}); closing the window does not
 * commit.
 */
public class BaseDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    /** Characters per line of plain title, header and footer texts. */
    private static final int TEXT_WIDTH = 80;

    private final List<Component> forms = new ArrayList<>();
    private final List<PresentationModel<?>> models = new ArrayList<>();
    private final List<String> cardNames = new ArrayList<>();
    private final Map<Component, String> titles = new HashMap<>();
    private final Map<Component, String> headers = new HashMap<>();
    private final Map<Component, String> footers = new HashMap<>();
    private final Map<Component, JComponent> descriptions = new HashMap<>();

    private final CardLayout cards = new CardLayout();
    private final JPanel formPanel = new JPanel(cards);
    private final JPanel headerPanel = new JPanel(new BorderLayout(0, 4));
    private final JLabel titleLabel = new JLabel();
    private final JLabel headerLabel = new JLabel();
    private final JLabel footerLabel = new JLabel();
    private final JPanel descriptionPanel = new JPanel(new BorderLayout());
    private final JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    private int currentIndex = -1;
    private boolean committed;

    /**
     * @param owner the window the dialog belongs to and is centred on, or {@code null}
     * @param title the dialog title
     * @param modal whether the dialog blocks its owner (and {@code setVisible(true)}) until closed
     */
    protected BaseDialog(Window owner, String title, boolean modal) {
        super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e) {
                close(false);
            }
        });

        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        headerPanel.add(titleLabel, BorderLayout.NORTH);
        headerPanel.add(headerLabel, BorderLayout.CENTER);
        headerPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        footerLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 0, 8));
        formPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        JPanel south = new JPanel(new BorderLayout());
        south.add(footerLabel, BorderLayout.NORTH);
        south.add(buttonBar, BorderLayout.SOUTH);

        getContentPane().add(headerPanel, BorderLayout.NORTH);
        getContentPane().add(descriptionPanel, BorderLayout.WEST);
        getContentPane().add(formPanel, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
    }

    /**
     * Adds a form after those already added.
     *
     * @param form the form
     * @param model its presentation model, committed or flushed when the dialog ends, or
     *            {@code null}
     * @param name a name unique in this dialog, or {@code null}
     */
    public void addForm(Component form, PresentationModel<?> model, String name) {
        String cardName = name != null ? name : "form" + forms.size();
        forms.add(form);
        models.add(model);
        cardNames.add(cardName);
        formPanel.add(form, cardName);
    }

    /**
     * @param form a form of this dialog
     * @param title the title shown above it
     */
    public void setFormTitle(Component form, String title) {
        titles.put(form, title);
        refresh(form);
    }

    /**
     * @param form a form of this dialog
     * @param header the text shown under its title
     */
    public void setFormHeader(Component form, String header) {
        headers.put(form, header);
        refresh(form);
    }

    /**
     * @param form a form of this dialog
     * @param footer the text shown below it
     */
    public void setFormFooter(Component form, String footer) {
        footers.put(form, footer);
        refresh(form);
    }

    /**
     * @param form a form of this dialog
     * @param description the component shown on its left, e.g. an image; one component may serve
     *            several forms
     */
    public void setFormDescription(Component form, JComponent description) {
        descriptions.put(form, description);
        refresh(form);
    }

    /**
     * @return whether the dialog ended by committing its forms
     */
    public boolean isCommitted() {
        return committed;
    }

    /**
     * @return the forms in the order added (a live, unmodifiable view)
     */
    protected List<Component> forms() {
        return Collections.unmodifiableList(forms);
    }

    /**
     * @return the index of the form shown, or -1 before one is shown
     */
    protected int currentIndex() {
        return currentIndex;
    }

    /**
     * Shows a form with its title, header, footer and description.
     *
     * @param index the index of the form
     */
    protected void showForm(int index) {
        currentIndex = index;
        cards.show(formPanel, cardNames.get(index));
        refresh(forms.get(index));
    }

    /**
     * Adds a button at the end of the button bar.
     *
     * @param button the button
     */
    protected void addButton(AbstractButton button) {
        buttonBar.add(button);
    }

    /**
     * Ends the dialog: commits or flushes the forms' models, records the outcome and disposes of
     * the window.
     *
     * @param commit whether the forms are committed
     */
    protected void close(boolean commit) {
        for (PresentationModel<?> model : models) {
            if (model != null) {
                if (commit) {
                    model.triggerCommit();
                }
                else {
                    model.triggerFlush();
                }
            }
        }
        committed = commit;
        dispose();
    }

    /**
     * Showing the dialog first shows the first form if none is shown yet, sizes the dialog to its
     * preferred size and centres it on its owner.
     */
    @Override
    public void setVisible(boolean b) {
        if (b) {
            if (currentIndex < 0 && !forms.isEmpty()) {
                showForm(0);
            }
            pack();
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(b);
    }

    private void refresh(Component form) {
        if (currentIndex < 0 || forms.get(currentIndex) != form) {
            return;
        }
        String title = titles.get(form);
        String header = headers.get(form);
        titleLabel.setText(title);
        headerLabel.setText(toLabelText(header));
        headerPanel.setVisible(!isEmpty(title) || !isEmpty(header));
        footerLabel.setText(toLabelText(footers.get(form)));
        footerLabel.setVisible(!isEmpty(footers.get(form)));
        descriptionPanel.removeAll();
        JComponent description = descriptions.get(form);
        if (description != null) {
            descriptionPanel.add(description, BorderLayout.CENTER);
        }
        getContentPane().revalidate();
        getContentPane().repaint();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String toLabelText(String s) {
        if (isEmpty(s) || s.toLowerCase().startsWith("<html")) {
            return s;
        }
        return UIUtilities.toMultilineHTML(s, TEXT_WIDTH);
    }
}
