package com.melsato.ui;

import com.jgoodies.binding.PresentationModel;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.action.ActionPerformer;
import com.melsato.ui.action.StandardActions;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * OK/Cancel dialog around a form. OK ends the dialog committed, Cancel and closing the window
 * end it uncommitted; {@link #isCommitted()} tells which, once a modal {@code setVisible(true)}
 * has returned.
 */
public class StandardDialog extends BaseDialog
{
    private static final long serialVersionUID = 1L;

    private final ActionInfoMap dialogActions = new ActionInfoMap(2);
    private final Map<Action, AbstractButton> buttons = new HashMap<>();

    /**
     * @param owner the frame the dialog is centred on
     * @param title the dialog title
     * @param modal whether the dialog blocks until closed
     */
    public StandardDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        addAction(new ActionPerformer(StandardActions.Ok)
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        addAction(new ActionPerformer(StandardActions.Cancel)
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                close(false);
            }
        });
    }

    private void addAction(ActionPerformer action) {
        dialogActions.put(action);
        JButton button = new JButton(action);
        buttons.put(action, button);
        addButton(button);
    }

    /**
     * Adds a form.
     *
     * @param form the form
     * @param model its presentation model, committed on OK and flushed otherwise, or
     *            {@code null}
     */
    public void addForm(Component form, PresentationModel<?> model) {
        addForm(form, model, null);
    }

    /**
     * Handles OK: ends the dialog committed. Subclasses may refuse by not calling
     * {@code super.ok()}, which leaves the dialog open.
     */
    public void ok() {
        close(true);
    }

    /**
     * @param action one of the actions of {@link #getDialogActions()}
     * @return the button showing it, or {@code null} for another action
     */
    public AbstractButton getButton(Action action) {
        return buttons.get(action);
    }

    /**
     * @return the button actions, keyed by {@link StandardActions#Ok} and
     *         {@link StandardActions#Cancel}
     */
    public ActionInfoMap getDialogActions() {
        return dialogActions;
    }
}
