/*
 * Defines the fixed set of project actions, each constant carrying the display properties that the
 * UI action machinery reads through getProperties. Each constant hands a name, a long description,
 * an icon key, a command key, an accelerator and a mnemonic to the constructor, which resolves the
 * icon and packs everything into one property map built once per constant.
 */
package com.melsato.assembly;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Enumeration of all possible project actions. The action properties
 * are defined along with the action enumeration values.
 */
public enum ProjectAction implements ActionInfo {
  /**
   * Every constant passes an empty name, so the visible text of a menu item or button built from
   * these properties comes from elsewhere in the property map, not from this argument.
   */
  AddReferences("",
                "Add reference file(s) to the project.",
                "add",
                "N",
                KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK),
                KeyEvent.VK_N),
  AddGSreads("",
                "Add GS read file(s) to the project.",
                "add",
                "N",
                KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK),
                KeyEvent.VK_N),
  AddSamples("",
                "Add Samples to the project.",
                "add",
                "N",
                KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK),
                KeyEvent.VK_N),
  RemoveSamples("",
                         "Remove Samples from the project.",
                         "remove",
                         "M",
                         KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK),
                         KeyEvent.VK_M),
  AddFASTAreads("",
                "Add FASTA read file(s) to the project.",
                "add",
                "N",
                KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK),
                KeyEvent.VK_N),
  RemoveReferences("",
                "Remove reference file(s) from the project.",
                "remove",
                "M",
                KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK),
                KeyEvent.VK_M),
  RemoveGSreads("",
                "Remove GS read file(s) from the project.",
                "remove",
                "M",
                KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK),
                KeyEvent.VK_M),
  RemoveFASTAreads("",
                "Remove FASTA read file(s) from the project.",
                "remove",
                "M",
                KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK),
                KeyEvent.VK_M),
  OutputTSV("",
                UIUtilities.toHTML("Write the GS read, FASTA read,  " +
                "and reference (mapper only) file information to a text file."),
                "tsv",
                "O",
                KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK),
                KeyEvent.VK_O),
  OutputTextFile("",
                "Write the reference (mapper only) and read file information to a text file.",
                "textfile",
                "T",
                KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK),
                KeyEvent.VK_T);

  /**
   * Built once in the constructor and returned by getProperties as the same map each time, so
   * every caller of a given constant shares one map.
   */
  private final Map<String, Object> properties;

  ProjectAction(String name, String longDesc, String imageRef, String commandKey, KeyStroke accelerator, int mnemonic )
  {
    // A null imageRef would leave the icon null; no constant passes null, so each looks its icon
    // up by key through the ResourceFactory bound to this enum's class.
    Icon icon = (imageRef == null) ? null :
        ResourceFactory.get(getClass()).getIcon(imageRef);
    // The long description is passed twice, filling both description slots of fillActionProperties
    // with the same text.
    properties = UIUtilities.fillActionProperties(
        name,
        longDesc,
        longDesc,
        icon,
        commandKey,
        accelerator,
        mnemonic,
        false);
  }

  public Map<String, Object> getProperties() {
    return properties;
  }
}
