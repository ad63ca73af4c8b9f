/*
 * Lets an option be given many times: setValue queues each value, and getValues returns the queue
 * or else the single current value. Each resetValue shifts the oldest queued value into the
 * current value, or null once the queue is empty.
 */
package com.ibm.voice.server.pt;

import java.util.ArrayList;

/**
 * MultiValued CmdOption
 *
 */
class MOption extends CmdOption {
    
    ArrayList values;

    MOption(String option, boolean show, String defValue, String help) {
        super(option, show, defValue, help);
    }
    
    void setValue(String value) throws VtEx {
        if (values == null) values = new ArrayList();
        values.add(value);
    }
    
    String[] getValues() {
        if (values  == null) {
            String value = getValue();
            if (value == null) return new String[0];
            return new String[] {value};
        }
        return (String[])values.toArray(new String[0]);
    }

    String retrieveValue() {
        if (values == null || values.isEmpty()) return null;
        return (String) values.remove(0);
    }
}
