/*
 * Event marking a compilation; getSource simply returns the source given to the constructor.
 */
package com.ibm.voicetools.grammar.testtool.batch.events;

import java.util.EventObject;

public class CompileEvent extends EventObject {

	public CompileEvent(Object source) {
		super(source);
	}

    /**
     * @see java.util.EventObject#getSource()
     */
    public Object getSource() {
        return super.getSource();
    }

}
