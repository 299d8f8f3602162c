package com.melsato.assembly.view.multiplex.mids;

import java.util.List;

/**
 * Context holding the wizard pages and the validation target, backing a
 * validation rule that tests whether one of the pages is the last wizard page.
 */
public class ValidationContext<T>
{
    /**
     * The page list is kept as passed, so later changes made by the caller are seen by
     * isOnLastPage and contains.
     */
    private final T dataSource;
    private final List<WizardPage> pages;

    public ValidationContext(List<WizardPage> pages, T validationTarget)
    {
	this.pages = pages;
	this.dataSource = validationTarget;
    }

    public List<WizardPage> getPages()
    {
	return pages;
    }

    public T getDataSource()
    {
	return dataSource;
    }

    /**
     * True if any page in the list reports being last, not only the current one; an empty list
     * gives false.
     */
    public boolean isOnLastPage()
    {
	for (WizardPage page : pages)
	{
	    if (page.isLastPage())
		return true;
	}
	return false;
    }

    public boolean contains(WizardPage page)
    {
	return pages.contains(page);
    }
}
