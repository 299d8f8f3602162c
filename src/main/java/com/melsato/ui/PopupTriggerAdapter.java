package com.melsato.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener that calls {@link #popupTrigger(MouseEvent)} for the platform's popup-menu
 * gesture, which fires on press on some platforms and on release on others.
 */
public abstract class PopupTriggerAdapter extends MouseAdapter
{
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupTrigger(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupTrigger(e);
        }
    }

    /**
     * Shows the popup for the gesture.
     *
     * @param event the mouse event that is the popup trigger
     */
    protected abstract void popupTrigger(MouseEvent event);
}
