package com.ibm.voicetools.ide.utilities;

/**
 * A name ending in .jar gives an archive source and other names give a local folder. With
 * removeDrivePaths, a name whose first colon is at index 2 or later yields null, so c:\logs (colon
 * at 1) is accepted.
 */
public class LogDataSourceFactory {
	public static LogDataSource createInstance(String source, boolean removeDrivePaths) {
		if (source.endsWith(".jar")) {
			return new CollectorDataSource(source);
		} else if (removeDrivePaths) {

			int colonIndex = source.indexOf(':');

			if (colonIndex >= 2) {
	
				return null;
				
			} else {
				return new LocalDataSource(source);				
			}
		} else {
			return new LocalDataSource(source);			
		}
	}
}
