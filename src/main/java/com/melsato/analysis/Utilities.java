package com.melsato.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Small helpers for building views.
 */
public final class Utilities
{
    private static final Log LOG = LogFactory.getLog(Utilities.class);

    private Utilities() {
    }

    /**
     * Makes a button that calls the public no-argument method {@code method} of {@code target}
     * when pressed. A failing call is logged.
     *
     * @param text button text
     * @param icon button icon, may be null
     * @param target object whose method is called
     * @param method name of the method
     */
    public static JButton createButton(String text, Icon icon, final Object target, final String method) {
        final JButton button = new JButton(text, icon);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    target.getClass().getMethod(method).invoke(target);
                }
                catch (ReflectiveOperationException ex) {
                    LOG.error("cannot call " + method + " on " + target.getClass().getName(), ex);
                }
            }
        });
        return button;
    }
}
