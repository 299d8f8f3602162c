/*
 * Orders reference facades by handing ToNameParentComparator a function that turns each facade
 * into a pair of its name and path file.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.F1;
import com.melsato.Pair;
import com.melsato.PairImpl;
import com.melsato.assembly.model.ReferenceFacade;

import java.io.File;

public class ReferenceFacadeComparator extends ToNameParentComparator<ReferenceFacade>
{
	public ReferenceFacadeComparator()
	{
		super(new F1<ReferenceFacade, Pair<String, File>>()
		{
			public Pair<String, File> call(ReferenceFacade facade)
			{
				return new PairImpl<String, File>(facade.getName(), facade.getPathFile());
			}
		});
	}
}
