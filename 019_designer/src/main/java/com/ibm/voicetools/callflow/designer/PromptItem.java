package com.ibm.voicetools.callflow.designer;

public class PromptItem extends RDCInitItem {
	static final long serialVersionUID = 1;

	public PromptItem() {
		super();
	}
	
	public PromptItem(final String variable, final String value, final String description, final String data){
		super(variable, value, description, data);
	}

	public PromptItem(PromptItem item){
		super(item.variable, item.value, item.description, item.data);
	}
	
	/**
	 * This method will translate fields to acceptable values
	 *  for display
 	 */
	public void parseItem() {
		String convertedvar = PromptConfig.convertMarkup(variable);
		// set the PromptConfig variable using a predefined
		//	value
		setVariable(convertedvar);

		// set the description so that Prompts show up with
		//	correct filename string
		if( description.lastIndexOf("/") > -1 ){
			setDescription(description.substring(description.lastIndexOf("/")+1));
		}
	}
}
