package com.melsato.assembly.view.multiplex.mids;

import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

/**
 * String to integer threshold value converter to allow for retrieving
 * user-defined, pre-set thresholds and a (None) value which is set to zero
 * meaning that no user threshold is applied.
 */
public class ThresholdSelectionConverter extends AbstractConverter
{

    ThresholdSelectionConverter(ValueModel subject)
    {
	super(subject);
    }

    @Override
    public Object convertFromSubject(Object object)
    {
	// The subject must hold an Integer. -1 gives "Error", 0 "(None)", 1000 "1000 (default)", and
	// any other value its digits, for example 250 gives "250".
	int intValue = (Integer) object;
	String value;
	if (intValue == ReadsAndSamplesModel.ERROR_THRESHOLD)
	{
	    value = "Error";
	} else if (intValue == ReadsAndSamplesModel.NO_THRESHOLD)
	{
	    value = "(None)";
	} else if (intValue == ReadsAndSamplesModel.DEFAULT_THRESHOLD)
	{
	    value = "1000 (default)";
	} else
	{
	    value = String.valueOf(object);
	}
	return value;
    }

    @Override
    public void setValue(Object object)
    {
	// This is the inverse of convertFromSubject. Text is trimmed, so " 250 " stores 250;
	// unparseable text stores -1, which is shown as "Error".
	String selection = (String) object;
	int value = ReadsAndSamplesModel.NO_THRESHOLD;
	if (selection.equals("(None)"))
	{
	    subject.setValue(value);
	} else if (selection.equals("1000 (default)"))
	{
	    subject.setValue(ReadsAndSamplesModel.DEFAULT_THRESHOLD);
	} else
	{
	    try
	    {
		value = Integer.parseInt(selection.trim());
		subject.setValue(value);
	    } catch (NumberFormatException ex)
	    {
		value = ReadsAndSamplesModel.ERROR_THRESHOLD;
		subject.setValue(value);
	    }
	}
    }
}
