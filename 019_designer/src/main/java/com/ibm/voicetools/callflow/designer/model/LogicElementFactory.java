/*
 * Converts between element instances or template names and new call flow elements for the GEF
 * creation tools. A factory holds one template string, which is set either directly or by matching
 * the class of an example object. getNewObject compares that string against the same eleven fixed
 * names and builds a fresh element of the matching type, and getObjectType returns the string
 * itself. The names written by the Object constructor must match those read in getNewObject
 * exactly, or the round trip yields null.
 */
package com.ibm.voicetools.callflow.designer.model;

import org.eclipse.gef.requests.CreationFactory;

/**
 * Creates an LogicElement object based on a specified template.
 */
public class LogicElementFactory
    implements CreationFactory
{
    private String template;

    public LogicElementFactory(String template)
    {
        this.template = template;
    }
    
    /**
     * The instanceof checks run in order and the first match wins, so a subtype listed after its
     * supertype would get the supertype's template. An object of none of these types leaves the
     * template null.
     */
    public LogicElementFactory(Object obj)
    {
        if (obj instanceof String)
            this.template = (String)obj;
        else if (obj instanceof Comment)
            this.template = "Comment template"; //$NON-NLS-1$
        else if (obj instanceof Goto)
            this.template = "Goto template"; //$NON-NLS-1$
        else if (obj instanceof Start)
            this.template = "Start template"; //$NON-NLS-1$
        else if (obj instanceof Statement)
            this.template = "Statement template"; //$NON-NLS-1$
        else if (obj instanceof Prompt)
            this.template = "Prompt template"; //$NON-NLS-1$
        else if (obj instanceof Confirmation)
            this.template = "Confirmation template"; //$NON-NLS-1$
        else if (obj instanceof Processing)
            this.template = "Processing template"; //$NON-NLS-1$
        else if (obj instanceof Decision)
            this.template = "Decision template"; //$NON-NLS-1$
        else if (obj instanceof Disconnect)
            this.template = "Disconnect template"; //$NON-NLS-1$
        else if (obj instanceof Transfer)
            this.template = "Transfer template"; //$NON-NLS-1$
        else if (obj instanceof Link)
            this.template = "Link template"; //$NON-NLS-1$
    }

    public Object getNewObject() {
        // An unknown or null template fails every test, and null is returned.
        Object newObject = null;
        if ("Comment template".equals(template)) //$NON-NLS-1$
            newObject = new Comment();
        else if ("Goto template".equals(template)) //$NON-NLS-1$
            newObject = new Goto();
        else if ("Start template".equals(template)) //$NON-NLS-1$
            newObject = new Start();
        else if ("Statement template".equals(template)) //$NON-NLS-1$
            newObject = new Statement();
        else if ("Prompt template".equals(template)) //$NON-NLS-1$
            newObject = new Prompt();
        else if ("Confirmation template".equals(template)) //$NON-NLS-1$
            newObject = new Confirmation();
        else if ("Processing template".equals(template)) //$NON-NLS-1$
            newObject = new Processing();
        else if ("Decision template".equals(template)) //$NON-NLS-1$
            newObject = new Decision();
        else if ("Disconnect template".equals(template)) //$NON-NLS-1$
            newObject = new Disconnect();
        else if ("Transfer template".equals(template)) //$NON-NLS-1$
            newObject = new Transfer();
        else if ("Link template".equals(template)) //$NON-NLS-1$
            newObject = new Link();
        return newObject;
    }

    public Object getObjectType() {
        // The type reported to GEF is the template string itself, not a Class.
        return template;
    }
}
