package com.ibm.voicetools.customcomponents.newtableviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The cells of a table row follow the type of their column's descriptor. */
public class GenericCellTest
{
	@Test
	public void aCellRefusesATypeThatCannotTakeItsValue()
	{
		GenericCell cell = new GenericTableRow(new IGenericCellDescriptor[] {new GenericCellDescriptor()}).getCells()[0];
		cell.setValue("5070");
		// an Integer can neither hold the text nor be made without an argument
		assertFalse(cell.setType(Integer.class.getName()));
		assertEquals(String.class.getName(), cell.getType());
		assertEquals("5070", cell.getValue());
	}
}
