package com.ibm.utilities.runnable;

/**
 * User Note: Extend this to create a compatible runnable.
 * Default keeps track of success of the thread being run.
 * 
 */
public abstract class MyRunnable implements Runnable
{
    /**
     * Stays false unless the subclass's run() sets it.
     */
    protected boolean success = false;
    public abstract void run();
    
    public boolean getSuccess()
    {
        return success;
    }
}
