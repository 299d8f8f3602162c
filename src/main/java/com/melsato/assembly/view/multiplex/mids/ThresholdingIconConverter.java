package com.melsato.assembly.view.multiplex.mids;

import com.melsato.converter.ReadOnlyAbstractConverter;
import com.melsato.ui.ResourceFactory;
import com.jgoodies.binding.value.ValueModel;

import javax.swing.Icon;

/**
 * Boolean to Icon converter to allow for simple UI display feedback on an
 * active threshold processing operation.
 */
public class ThresholdingIconConverter extends ReadOnlyAbstractConverter
{
    private static final Icon WAIT_ICON = ResourceFactory.get(ThresholdingIconConverter.class).getIcon("wait20");

    ThresholdingIconConverter(ValueModel subject)
    {
	super(subject);
    }

    @Override
    public Object convertFromSubject(Object subjectValue)
    {
	// The subject must hold a Boolean: true shows the wait icon and false shows no icon.
	return ((Boolean) subjectValue).booleanValue() ? WAIT_ICON : null;
    }
}
