package com.melsato.ui.about;

import com.melsato.Utilities;
import com.melsato.ui.SplashContent;
import com.melsato.ui.SystemTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Modal "about" box: a tab with the product title, version and copyright, and in diagnostic mode
 * a tab with the Java system properties.
 */
public class AboutDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final String title;

    /**
     * @param owner the frame the dialog is centred on
     * @param title the product title, also the dialog title
     */
    public AboutDialog(Frame owner, String title) {
        super(owner, title, true);
        this.title = title;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Fills the dialog and shows it; returns when the user closes it.
     *
     * @param versionLine the version text, e.g. "Version 1.0"
     * @param copyright the copyright text
     */
    public void present(String versionLine, String copyright) {
        JLabel copyrightLabel = SplashContent.createProgressLabel();
        copyrightLabel.setText(copyright);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Version",
                new SplashContent(new String[] { title, versionLine }, null, copyrightLabel));
        // The Java system properties are shown in diagnostic mode only.
        if (Utilities.isDiagnosticMode()) {
            tabs.addTab("System", new SystemTable().getTable());
        }

        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);

        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(close);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }
}
