package com.melsato.ui;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Shows a splash screen: an undecorated window centred on the screen, kept above the windows the
 * program opens meanwhile.
 */
public final class SplashWindow
{
    private SplashWindow() {
    }

    /**
     * Shows the content for a while without blocking the caller: the window is opened on the
     * event dispatch thread and closed by a timer.
     *
     * @param content what the window shows
     * @param millis how long it stays, in milliseconds
     */
    public static void show(final JComponent content, final int millis) {
        EventQueue.invokeLater(new Runnable()
        {
            public void run() {
                final JWindow window = new JWindow();
                window.getContentPane().add(content);
                window.pack();
                window.setLocationRelativeTo(null);
                window.setAlwaysOnTop(true);
                window.setVisible(true);
                Timer timer = new Timer(millis, new ActionListener()
                {
                    public void actionPerformed(ActionEvent e) {
                        window.dispose();
                    }
                });
                timer.setRepeats(false);
                timer.start();
            }
        });
    }
}
