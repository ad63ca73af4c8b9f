package com.ibm.voicetools.transcription;

import java.util.ArrayList;

/**
 * Interface for the manifest merge wizard page.
 * Used to get all the components for the manifest merge.
 */

public interface IManifestContributor
{
    /**
     * get all the items added to contribute to the manifest.
     */
    public ArrayList getItems();
    /**
     * get the type of the source of files.
     * @return the type.
     */
    public int getSourceType();
    /**
     * if the source is a manifest file.
     */
    public boolean isManifestSource();
    /**
     * get the source path.
     */
    public String getSourcePath();


}
