/*
 * Checks that IconFeedbackPanel, which wraps a content panel and listens to a validation result
 * model, adds one label for each message whose key matches a component marked with
 * ValidationComponentUtils.setMessageKey. Each label carries its message as an HTML tooltip. A
 * message whose key has no component gets no label, and a component nested in a JScrollPane is
 * still found. Setting the empty result removes every label.
 */
package com.melsato.ui.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.util.DefaultValidationResultModel;
import com.jgoodies.validation.view.ValidationComponentUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.Test;

public class IconFeedbackPanelTest
{
    /**
     * Collects the tooltip of each direct JLabel child. The wrapped content is a JPanel, so it is
     * not counted.
     */
    private static List<String> tips(IconFeedbackPanel panel) {
        List<String> tips = new ArrayList<String>();
        for (Component c : panel.getComponents()) {
            if (c instanceof JLabel) {
                tips.add(((JLabel) c).getToolTipText());
            }
        }
        return tips;
    }

    @Test
    public void marksKeyedComponentsWithTheirMessages() {
        JTextField name = new JTextField(10);
        ValidationComponentUtils.setMessageKey(name, "name");
        // The list sits inside a JScrollPane below, so its key must be found below the top level
        // of the content.
        JList<String> files = new JList<String>(new String[] {"f"});
        ValidationComponentUtils.setMessageKey(files, "files");
        // This field has no message key and so never gets a label.
        JTextField other = new JTextField(10);
        JPanel content = new JPanel(new FlowLayout());
        content.add(name);
        content.add(new JScrollPane(files));
        content.add(other);
        ValidationResultModel model = new DefaultValidationResultModel();
        // The result is set only after the panel is built, so the panel must react to model
        // changes rather than read the result once.
        IconFeedbackPanel panel = new IconFeedbackPanel(model, content);

        ValidationResult result = new ValidationResult();
        result.addError("bad name", "name");
        result.addWarning("no files", "files");
        // No component has the key elsewhere, so this error adds no label and the count stays at
        // 2.
        result.addError("not shown", "elsewhere");
        model.setResult(result);
        List<String> tips = tips(panel);
        assertEquals(2, tips.size());
        assertTrue(tips.contains("<html>bad name</html>"));
        assertTrue(tips.contains("<html>no files</html>"));

        // Replacing the result with the empty one must remove the earlier labels.
        model.setResult(ValidationResult.EMPTY);
        assertEquals(0, tips(panel).size());
    }
}
