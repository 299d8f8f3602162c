package com.melsato.converter;

import com.jgoodies.binding.value.ValueModel;
import com.melsato.ui.UIUtilities;

/**
 * Read-only converter that presents the subject's text as HTML wrapped at about a given number
 * of characters per line, e.g. for a tool tip. A null or empty text gives null, i.e. no tool tip.
 */
public class MultilineHtmlConverter extends ReadOnlyAbstractConverter
{
    private final int width;

    /**
     * @param width the number of characters after which lines are wrapped
     */
    public MultilineHtmlConverter(ValueModel subject, int width) {
        super(subject);
        this.width = width;
    }

    public Object convertFromSubject(Object subjectValue) {
        if (subjectValue == null || subjectValue.toString().isEmpty()) {
            return null;
        }
        return UIUtilities.toMultilineHTML(subjectValue.toString(), width);
    }
}
