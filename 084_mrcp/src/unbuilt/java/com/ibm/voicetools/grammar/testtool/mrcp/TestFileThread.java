/*
 * Tests a grammar against a text file on its own thread, through the dialog's static gramtest.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

class TestFileThread extends Thread 
{
	String grammar, tstfile;
	private final TestWithTextDialog dlg;

	TestFileThread(TestWithTextDialog dialog, String g,String tf){
		dlg = dialog;
		grammar=g;
		tstfile=tf;
	}

	public void run() 
	{
		// The dialog's codepage is read when run starts, not at construction.
		TestWithTextDialog.gramtest.TestTextFile(grammar,tstfile,dlg.codepage);
	}
  
  }
