/*
 * Lists the names in a directory that end in ".log", with a main method that runs it on a fixed
 * Windows path.
 */
package com.ibm.voicetools.analysis.mrcp.app.editors;

import java.io.File;
import java.io.FilenameFilter;

public class test01
{
    public test01()
    {
    }

    /**
     * The match is case-sensitive; if dir is not a readable directory, File.list gives null, so
     * null is returned.
     */
    public String[] listFiles(String dir)
    {
      File f = null; 
      String[] files = null;
      f = new File(dir);
      files = f.list();
      if (files!= null)
      {
        for(int i = 0; i < files.length; i++)
        {
          String name = files[i];
        }
      }
      
      // Only return files ending in ".log".
      
      FilenameFilter filter = new FilenameFilter()
      { 
        public boolean accept(File dir, String name)
        {
            return name.endsWith(".log");
        }
      };
      
      return f.list(filter);
    }
    
  public static void main(String[] args)
  {
    new test01().listFiles("c:\\a\\logs\\");
  }
}
