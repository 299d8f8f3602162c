/*
 * Defines the table actions (PNG output, text output and flip table) as ActionInfo constants. Each
 * constant builds its Swing property map once when the enum loads, from a display text, an icon
 * resource key, a command key, an accelerator and a mnemonic, and getProperties returns that map.
 * now() formats the current time with a fixed pattern.
 */
package com.melsato.assembly;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public enum TableAction implements ActionInfo {

    OutputPNG(
            "",
            "Output PNG",
            "pngsnapshot",
            "P",
            KeyStroke.getKeyStroke( KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK ),
            KeyEvent.VK_P
    ),
    OutputText( "",
            "Output Text",
            "tsv",
            "T",
            KeyStroke.getKeyStroke( KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK ),
            KeyEvent.VK_T ),
    Flip(
            "",
            "Flip table",
            "flip",
            "F",
            KeyStroke.getKeyStroke( KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK ),
            KeyEvent.VK_F
    );

    /**
     * Year-month-day then 24-hour time, used by now().
     */
    private static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

    /* icon, name, shortDescription, longDescription, mnemonic, accelerator */
    private final Map<String, Object> properties;

    /**
     * longDesc is passed as both the short and the long description; the icon is null only when
     * imageRef is null.
     */
    TableAction(
            final String name,
            final String longDesc,
            final String imageRef,
            final String commandKey,
            final KeyStroke accelerator,
            final int mnemonic
    ) {
        Icon icon = ( imageRef == null ) ? null : ResourceFactory.get( getClass() ).getIcon( imageRef );
        properties = UIUtilities.fillActionProperties( name, longDesc, longDesc, icon, commandKey, accelerator, mnemonic, false );
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Builds a new SimpleDateFormat on each call, since that class keeps state while formatting.
     */
    public static String now() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat( DATE_FORMAT_NOW );
        return sdf.format( cal.getTime() );
    }

}
