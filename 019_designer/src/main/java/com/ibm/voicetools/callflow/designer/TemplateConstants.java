/*
 * Holds the string keys that name each template kind, such as start, prompt, decision and link. As
 * fields of an interface, each one is implicitly public, static and final, and any class can use
 * them as shared constants.
 */
package com.ibm.voicetools.callflow.designer;

public interface TemplateConstants {
    public static final String TEMPLATE_STATEMENT = "Statement template";
    public static final String TEMPLATE_GOTO = "Goto template";
    public static final String TEMPLATE_START = "Start template";
    public static final String TEMPLATE_PROMPT = "Prompt template";
    public static final String TEMPLATE_CONFIRMATION = "Confirmation template";
    public static final String TEMPLATE_PROCESSING = "Processing template";
    public static final String TEMPLATE_DECISION = "Decision template";
    public static final String TEMPLATE_DISCONNECT = "Disconnect template";
    public static final String TEMPLATE_TRANSFER = "Transfer template";
    public static final String TEMPLATE_COMMENT = "Comment template";
    public static final String TEMPLATE_LINK = "Link template";
}
