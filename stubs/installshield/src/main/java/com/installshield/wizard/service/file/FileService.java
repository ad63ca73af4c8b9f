/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): its file
 * service, on this machine's files. Names are taken as they are: the backslashes that beans join
 * Windows paths with are characters of a file name here, as they are for java.io.
 */
package com.installshield.wizard.service.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.installshield.wizard.service.ServiceException;

public class FileService {
    public static final String NAME = "fileService";

    public boolean fileExists(String name) {
        return new File(name).exists();
    }

    public void copyFile(String from, String to, boolean overwrite) throws ServiceException {
        try {
            if (overwrite)
                Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            else
                Files.copy(new File(from).toPath(), new File(to).toPath());
        } catch (IOException e) {
            throw new ServiceException(e.toString());
        }
    }

    public void moveFile(String from, String to, boolean overwrite) throws ServiceException {
        copyFile(from, to, overwrite);
        deleteFile(from);
    }

    public void deleteFile(String name) throws ServiceException {
        if (!new File(name).delete())
            throw new ServiceException("cannot delete " + name);
    }

    /** Deletes a folder: when onlyIfEmpty, only an empty one; its subfolders too when recursive. */
    public void deleteDirectory(String name, boolean onlyIfEmpty, boolean recursive) throws ServiceException {
        File dir = new File(name);
        File[] files = dir.listFiles();
        if (files == null)
            throw new ServiceException("no folder " + name);
        if (onlyIfEmpty && files.length > 0)
            return;
        for (File f : files)
            if (f.isDirectory() && recursive)
                deleteDirectory(f.getPath(), false, true);
            else if (f.isFile())
                deleteFile(f.getPath());
        deleteFile(name);
    }

    /** The free bytes of the file system that holds this name (or its nearest existing parent). */
    public long getPartitionFreeSpace(String name) {
        File f = new File(name).getAbsoluteFile();
        while (!f.exists())
            f = f.getParentFile();
        return f.getUsableSpace();
    }
}
