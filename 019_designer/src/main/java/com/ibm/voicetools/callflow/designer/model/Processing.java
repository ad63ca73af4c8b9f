/*
 * Models a processing node in a call-flow diagram. The node holds notes, a processing file,
 * optional code and an optional RDC configuration with input and output parameter tables, and its
 * height grows with its child labels. During simulation, play stores the mode, getUserSelection
 * shows a dialog and records the choice, and getNext follows the wire of a matching child label,
 * or else the node's own wire, to the next Editable and plays it. persistentSave and parse walk
 * the same outgoing wires recursively to write this node and its successors, guarded by run and
 * visit counters. The parallel in* arrays share one index, and in_var_count marks how many slots
 * are filled.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.RDCConfigStruct;
import com.ibm.voicetools.callflow.designer.edit.PromptEditPolicy;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

public class Processing extends Editable
{

	static final long serialVersionUID = 1L;
    /**
     * Output and input terminal names are paired by index, so update copies input A to output 1
     * and input B to output 2.
     */
    public static String [] TERMINALS_OUT = {"1", "2"};
    public static String [] TERMINALS_IN = {"A", "B"};
	private static org.eclipse.swt.graphics.Image ICON;
    public static String ID_PROCESSING_FILE;
    public static boolean rdcEnabled;

    /**
     * Created lazily by getConfig. Several readers treat null as "no RDC configuration" and return
     * null, zero or nothing instead of creating one.
     */
    public RDCConfigStruct config = null;
    public String rdcType = null;
    /**
     * The five in* arrays are parallel: index i of each describes the same input parameter, and
     * addInParam fills them up to in_var_count.
     */
    public String[] inDesc = null;
    public String[] inRtex = null;
    public String[] inReq = null;
    public String[] inVals = null;
    public String[] inVars = null;
    public String[] outDesc = null;
    public String[] outVars = null;
    public boolean isRDC = false;
    public boolean isGroup = false;
    public int count = 0;

	protected String code = null;
    /**
     * Has one slot per catcher property, filled with empty strings in init; setCatchers(Vector)
     * compares against these slots, so they must exist first.
     */
    protected Vector catchers = new Vector(17);
	/**
	 * init creates a single entry, the notes text, which persistentSave writes as a notes element
	 * when it is non-empty.
	 */
	protected Vector items = new Vector(1);
    protected String processingFile = "";

    /**
     * Written as the goto attribute of each link element that persistentSave emits.
     */
    protected boolean GotoElementValue = true;

    /**
     * Number of the last save pass that wrote this node; it is transient, so it is not serialized.
     */
    transient int runCount = 0;
    private int in_var_count = 0;
    private int out_var_count = 0;
    /**
     * Capacity of the parameter arrays. addInParam and addOutParam stop once a count reaches
     * var_max - 1, so with 20 at most 19 entries are stored.
     */
    private int var_max = 20;

	static
	{
		// The icon is loaded once per class, from a resource path resolved relative to the
		// LogicDiagram class.
		ICON = new Image(null, LogicDiagram.class.getResourceAsStream("icons/Processing16.gif"));
		ID_PROCESSING_FILE = "processingFile";
		rdcEnabled = true;
	}
	
	public Processing()
	{
		init();
	}
	
	/**
	 * Sets the node up through init, in the same way as the no-argument constructor.
	 */
	public Processing(String id, String _text)
	{
		init();
	}
	
	/**
	 * Compares each incoming value with the catcher at the same index and replaces only those that
	 * differ, firing the property name for that index. v must not be longer than the current
	 * catcher list, or get throws.
	 */
	public void setCatchers(Vector v)
	{
		for(int i = 0; i < v.size(); i++)
		{
			String value = new String((String) v.get(i));
			if(!catchers.get(i).equals(value))
			{
				 catchers.set(i, value );
				 firePropertyChange(CatchRDCPropertySource.getCatcher(i), null, v.get(i));
			}
		}

	}	
	/**
	 * Inserts each value at its index, which shifts the empty slots from init to later positions
	 * instead of replacing them.
	 */
	public void setCatchers(String[] v)
	{
		for(int i = 0; i < v.length; i++)
		{
				 catchers.add(i, v[i] );
		}

	}

	public Vector getCatchers()
	{
		return catchers;
	}

	public void setCode(String code)
	{
		this.code = new String(code);
	}

	/**
	 * Creates an empty configuration on the first call, so addConfigValue, addUserItems and
	 * setRDCType always work on a non-null config.
	 */
	public RDCConfigStruct getConfig()
	{
		if (this.config == null)
		{
			this.config = new RDCConfigStruct();
		}

		return config;
	}

	public void setConfig(RDCConfigStruct config)
	{
		this.config = config;
	}

	/**
	 * Stores the array by reference and sets in_var_count to its length, so every slot counts as
	 * filled. A null array leaves the old count in place.
	 */
	public void setInVars(String[] vars)
	{
		this.inVars = vars;
		if(vars != null)
		{
			in_var_count = vars.length;
		}
	}

	public void setInVals(String[] vals)
	{
		this.inVals = vals;
	}

	public void setInDesc(String[] desc)
	{
		this.inDesc = desc;
	}

	public void setInRtex(String[] rtex)
	{
		this.inRtex = rtex;
	}

	/**
	 * Unlike getConfig, this does not create a configuration; it returns null when none exists.
	 */
	public Vector getConfigVector(String key, String sub_key)
	{
		if (config == null) return null;

		return config.getVector(key, sub_key);
	}

	/**
	 * Yields 0 when no configuration exists.
	 */
	public int getCountOf(String key, String sub_key)
	{
		int count = 0;
		if (config != null)
		{
			count = config.getCountOf(key, sub_key);
		}

		return count;
	}

	/**
	 * Height is 63 for the header plus 23 per child label; with two children it becomes 63 + 46 =
	 * 109.
	 */
	public void setHeight()
	{
    	size.height = 63;
    	size.height+=23*getChildren().size();
    	setSize(size);
	}

	public org.eclipse.swt.graphics.Image getIconImage()
	{
		return ICON;
	}
	public int getInVarCount()
	{
		return in_var_count;
	}
	/**
	 * Replaces all four values at once, but only for an index below in_var_count and inside every
	 * array. Otherwise nothing changes and false is returned.
	 */
	public boolean setInputVarAt(int i, String var, String val, String desc, String rtex)
	{
		if(!existsInputVarAt(i, false))
		{
			return false;
		}
		inVars[i] = var;
		inVals[i] = val;
		inDesc[i] = desc;
		inRtex[i] = rtex;
		return true;
	}
	/**
	 * Returns {var, val, desc, rtex} in that order, which differs from the argument order of
	 * setInputVarAt. Returns null when the slot is out of range or any of the four values is null.
	 */
	public String[] getInputVarAt(int i)
	{
		if(!existsInputVarAt(i, true))
		{
			return null;
		}
		String tmp_val = inVals[i];
		String tmp_var = inVars[i];
		String tmp_desc = inDesc[i];
		String tmp_rtex = inRtex[i];

		return new String[] {tmp_var, tmp_val, tmp_desc, tmp_rtex};
	}
	/**
	 * This setter and the three after it each change one field of an existing slot, under the same
	 * bounds check as setInputVarAt.
	 */
	public boolean setInputVariableDescriptionAt(int i, String desc)
	{
		if(existsInputVarAt(i, false))
		{
			inDesc[i] = desc;
			return true;
		}
		return false;
	}
	public boolean setInputVariableRtexAt(int i, String rtex)
	{
		if(existsInputVarAt(i, false))
		{
			inRtex[i] = rtex;
			return true;
		}
		return false;
	}
	public boolean setInputVariableNameAt(int i, String var)
	{
		if(existsInputVarAt(i, false))
		{
			inVars[i] = var;
			return true;
		}
		return false;
	}
	public boolean setInputVariableValueAt(int i, String val)
	{
		if(existsInputVarAt(i, false))
		{
			inVals[i] = val;
			return true;
		}
		return false;
	}

	/**
	 * Only slot 0 is compared, so v must hold at least one string; a change fires the property
	 * named by ProcessingPropertySource.items[0].
	 */
	public void setItems(Vector v)
	{
		for(int i = 0; i < 1; i++)
		{
			String value = new String((String) v.get(i));
			if(!items.get(i).equals(value))
			{
				 items.set(i, value );
				 firePropertyChange(ProcessingPropertySource.items[i], null, v.get(i));
			}
		}

	}

	public Vector getItems()
	{
		return items;
	}

	/**
	 * Fires on every call with a null old value, even when the name is unchanged.
	 */
	public void setProcessingFile(String s)
	{
		processingFile = s;
		firePropertyChange(ID_PROCESSING_FILE, null, processingFile);
	}

	public String getProcessingFile()
	{
		return processingFile;
	}

	public String getNewID()
	{
		return LogicEditor.getActiveIdGenerator().getNewID(this);
	}

	public void getNext(Integer runningMode)
	{
		if(userSelection == null)
		{
			return;
		}

		boolean found = false;

		List childs;
		boolean searchByName = false;
		Integer dtmfIdx = new Integer(0);

		childs = this.getChildren();

		// In DTMF mode the selection is a 1-based key position. For example, with three labels "2"
		// picks the second, while "7", "0" or "abc" all pick the third, the last one.
		if(runningMode.intValue() == ID_MODE_DTMF)
		{
			searchByName = true;
			try
			{
				dtmfIdx = new Integer(userSelection);
				if(dtmfIdx.intValue() > childs.size() || dtmfIdx.intValue() < 1)
				{
					// Pick the last item
					dtmfIdx = new Integer(childs.size());
				}
			}
			catch(NumberFormatException e)
			{
				// Pick the last item
				dtmfIdx = new Integer(childs.size());
			}
		}

		// Outside DTMF mode every label is tested against the selection; in DTMF mode only the
		// label at position dtmfIdx is examined.
		for(int i = 0; i < childs.size(); i++)
		{
			if(searchByName == false || ((i + 1) == dtmfIdx.intValue()))
			{
				Object obj = childs.get(i);
				if(obj instanceof LogicLabel)
				{
					LogicLabel label = ( LogicLabel ) obj;
					String cnt = label.getLabelContents();
					if(cnt != null)
					{
						// Outside DTMF mode, the first label whose text equals the selection,
						// ignoring case, decides the route; in DTMF mode the label at the position does.
						if((searchByName == false && cnt.equalsIgnoreCase(userSelection)) || searchByName == true)
						{
							// The first outgoing wire of the matched label that leads to another
							// Editable wins. Once the label has any wires the method returns, even
							// if none qualified, so the node's own wires are not tried.
							List connects = label.getSourceConnections();
							if(connects.size() > 0)
							{
								for(int j = 0; j < connects.size(); j++)
								{
									Wire wire = ( Wire ) connects.get(j);
									LogicSubpart part = wire.getTarget();
									if((part == this) ||  !(part instanceof Editable))
									{
										continue;
									}
									else
									{
										Editable next = ( Editable ) wire.getTarget();
										next.play(runningMode);
										found = true;
										break;
									}
								}
								return;
							}
							// A matched label with no wires ends the label search and falls
							// through to the node's own outgoing wires.
							break;
						}
					}
				}
			}
		}

		// Reached when no label matched or the matched label had no wires; the first wire to
		// another Editable is played.
		if( !found)
		{
			List connects = getSourceConnections();
			for(int j = 0; j < connects.size(); j++)
			{
				Wire wire = ( Wire ) connects.get(j);
				LogicSubpart part = wire.getTarget();
				if((part == this) ||  !(part instanceof Editable))
				{
					continue;
				}
				else
				{
					Editable next = ( Editable ) wire.getTarget();
					next.play(runningMode);
					found = true;
					break;
				}
			}
		}

	}
	public int getOutVarCount()
	{
		return out_var_count;
	}


	/**
	 * When the whole property-source object is set, its text, alias, back reference, notes and
	 * processing file are copied in before the superclass handles the id.
	 */
	public void setPropertyValue(Object id, Object value)
	{
		if(LogicSubpart.ID_OBJECT.equals(id))
		{
			ProcessingPropertySource cps = ( ProcessingPropertySource ) value;
			setText(new String(cps.getText()));
			vsetAlias(new String(cps.getAlias()));
			setBackInt(new Integer(cps.getBackInt().intValue()));
			this.setItems(cps.getItems());
			this.setProcessingFile(cps.getProcessingFile());
		}
		super.setPropertyValue(id, value);
	}

	public Object getPropertyValue(Object id)
	{
		return super.getPropertyValue(id);
	}

	/**
	 * Marks the node as RDC, and as a group when the type equals "group" ignoring case, then makes
	 * sure a configuration exists.
	 */
	public void setRDCType(String type)
	{
		rdcType = new String(type);
		isRDC = true;
		isGroup = type.equalsIgnoreCase("group");
		this.getConfig();
	}
	
	public String getRDCType()
	{
		return rdcType;
	}

	/**
	 * A node with no incoming wires counts as a root.
	 */
	public boolean isRoot()
	{
		List connections = getTargetConnections();
		if(connections.size() == 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Clears the previous selection before showing the dialog, so a dialog closed without a choice
	 * leaves userSelection null and getNext then does nothing. With no children, or in DTMF mode,
	 * the dialog gets no choice list; slots for non-label children stay null.
	 */
	public int getUserSelection(Integer runningMode)
	{
		userSelection = null;
		List childs = this.getChildren();
		SimulationDialog simulationDialog;
		String title = getText();

		if(childs.size() == 0 || runningMode.intValue() == ID_MODE_DTMF)
		{
			simulationDialog = new SimulationDialog(title, null);
		}
		else
		{
			String[] list = new String[childs.size()];
			for(int i = 0; i < childs.size(); i++)
			{
				Object obj = childs.get(i);
				if(obj instanceof LogicLabel)
				{
					String contents = obj.toString();
					if(contents != null)
					{
						list[i] = new String(contents);
					}
				}
			}

			simulationDialog = new SimulationDialog(title, list);
		}


		// PLAYON and PLAYOF bracket the modal dialog so listeners can mark the node as playing
		// while it is open.
		firePropertyChange(ID_PLAYON, null, null);
		int res = simulationDialog.open();
		firePropertyChange(ID_PLAYOF, null, null);

		if(simulationDialog.getSelection() != null)
		{
			userSelection = simulationDialog.getSelection();
		}
		return res;
	}

	/**
	 * After the superclass checks pass, this fails and shows a message when a wire arrives from a
	 * Disconnect node while this node still has outgoing wires.
	 */
	public boolean Validate()
	{
		if(!super.Validate())
		{
			return false;
		}
		List connections = getTargetConnections();

		for(int i = 0; i < connections.size(); i++)
		{
			Wire wire = ( Wire ) connections.get(i);
			if(wire.getSource() instanceof Disconnect)
			{
				List con2 = this.getSourceConnections();
				if(con2.size() > 0)
				{
					StringBuffer buffer = new StringBuffer(String.valueOf(CallFlowResourceHandler
							.getString("Processing.Error1")));
					buffer.append(getId());
					buffer.append(CallFlowResourceHandler.getString("Processing.Error2"));
					new ValidationDialog(LogicEditor.getCurrentEditor().getEditorSite()
							.getShell(), CallFlowResourceHandler
							.getString("ValidateAction.ValidateResultsTitle")).showMessage(buffer
							.toString());

					return false;
				}
			}
		}

		return true;
	}

	public boolean addConfigValue(Vector vector, String key, String sub_key)
	{
        return this.getConfig().addConfigValue(vector, key, sub_key);
	}


	public void addUserItems(Vector vec, String key, String sub_key)
	{
        this.getConfig().addUserItemsTo(vec, key, sub_key);
	}


	/**
	 * Only rows whose inVar flag is "1", ignoring case, are added. The arrays are allocated at
	 * var_max size on first use.
	 */
	public void addInParam(String var, String value, String req, String desc, String inVar, String rtex)
	{
		if (!(inVar.equalsIgnoreCase("1"))) return;

		if(inVars == null)
		{
			inVars = new String[var_max];
			inVals = new String[var_max];
			inReq = new String[var_max];
			inDesc = new String[var_max];
			inRtex = new String[var_max];
		}

		// With var_max 20 the count stops at 19, so the twentieth call is dropped.
		if(in_var_count == var_max - 1)
		{
			return;
		}

		inVars[in_var_count] = new String(var);
		inVals[in_var_count] = new String(value);
		inReq[in_var_count] = new String(req);
		inDesc[in_var_count] = new String(desc);
		inRtex[in_var_count] = new String(rtex);

		in_var_count++;
	}

	/**
	 * Follows the same capacity rule as addInParam, for the name and description only.
	 */
	public void addOutParam(String var, String desc)
	{
		if(outVars == null)
		{
			outVars = new String[var_max];
			outDesc = new String[var_max];
		}

		if(out_var_count == var_max - 1)
		{
			return;
		}

		outVars[out_var_count] = new String(var);
		outDesc[out_var_count] = new String(desc);

		out_var_count++;
	}

	/**
	 * Allocates fresh empty arrays and resets the count; var_max is restored to 20 if it is not
	 * positive.
	 */
	public void clearInputVars()
	{
		if(var_max <= 0)
		{
			var_max = 20;
		}

		inVars = new String[var_max];
		inVals = new String[var_max];
		inReq = new String[var_max];
		inDesc = new String[var_max];
		inRtex = new String[var_max];

		in_var_count = 0;

	}

	public void clearList(String key, String sub_key)
	{
		if (config == null) return;

		config.clearList(key, sub_key);
	}


	/**
	 * Copies the source's width but keeps this node's height. It shares config and the in* arrays
	 * by reference, so in_var_count becomes their full length, and re-adds each child through an
	 * AddChildCommand; every child of the source must be a LogicLabel.
	 */
	public void clone(Editable _editable)
	{
		Processing processing = ( Processing ) _editable;

		Dimension dim = getSize();
		dim.width = _editable.getSize().width;
		setSize(dim);

		setText(processing.getText());

		this.setProcessingFile(processing.getProcessingFile());
		this.setItems(processing.items);
		this.setConfig(processing.config);
		this.setInVars(processing.inVars);
		this.setInVals(processing.inVals);
		this.setInDesc(processing.inDesc);
		this.setInRtex(processing.inRtex);

		List children = _editable.getChildren();
		for(int i = 0; i < children.size(); i++)
		{
			LogicLabel label = ( LogicLabel ) children.get(i);
			PromptEditPolicy.AddChildCommand cmd = new PromptEditPolicy.AddChildCommand();
			cmd.setContents((label.getLabelContents()));
			cmd.setParent(this);
			cmd.execute();
		}

	}

	/**
	 * Takes a snapshot of id, alias, text, back, notes and processing file for the property sheet.
	 */
	public Object createPropertySource()
	{
		ProcessingPropertySource cps = new ProcessingPropertySource(Id, getAlias(), text, back,
				items, processingFile);

		cps.setName(CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Processing.Label"));
		return cps;
	}

	/**
	 * True when i is non-negative, inside all four arrays and below in_var_count. With checkNulls
	 * set, the four values at i must also be non-null; inReq takes no part in the check.
	 */
	public boolean existsInputVarAt(int i, boolean checkNulls)
	{
		if(i < 0)
		{
			return false;
		}
		else if(inVals == null || inVars == null || inDesc == null || inRtex == null)
		{
			return false;
		}
		else if(inVals.length <= 0 || i >= inVals.length || inVars.length <= 0
				|| i >= inVars.length || inDesc.length <= 0 || i >= inDesc.length
				|| inRtex.length <= 0 || i >= inRtex.length || i >= getInVarCount())
		{
			return false;
		}
		else if(checkNulls)
		{
			if(inVars[i] == null || inVals[i] == null || inDesc[i] == null || inRtex[i] == null)
			{
				return false;
			}
		}
		return true;
	}

   	protected boolean generateAudio()
   	{
   		return false;
   	}
   	
	/**
	 * Left-pads the id into the six-character template, so id "42" gives "R00042" and "12345"
	 * gives "R12345". An id of six or more characters is returned as is.
	 */
	public String idString()
	{
		String ids = new String(getID());
		StringBuffer tmp = new StringBuffer("R00000");
		if(tmp.length() > ids.length())
		{
			tmp.replace(tmp.length() - ids.length(), tmp.length(), ids);
			return tmp.toString();
		}
		return ids;
	}

    /**
     * Returns an empty string when the node has no RDC configuration.
     */
    public String list()
    {
    	StringBuffer buffer = new StringBuffer();
    	
    	if (config != null)
    	{
	    	buffer.append(CallFlowResourceHandler.getString("ReportText.ObjectID") + this.toString());
	    	buffer.append("\n");
	    	buffer.append(config.list(this));
	    	buffer.append("\n");
	    	buffer.append("\n");
    	}

    	return buffer.toString();
    }
    
    /**
     * Signals listeners with the localized processing-file property name, passing no values.
     */
    public void openEditor()
    {
		firePropertyChange(CallFlowResourceHandler.getString("Properties.ProcessingFile"), null, null);
    }
 

	/**
	 * A second visit to the same node throws an error naming it, which stops a loop in the flow.
	 * The text lists the id, the first successor, each child label's output, and then each
	 * successor's own parse output.
	 */
	public String parse() throws Exception
	{	
		if (validateCntr > 0)
			throw new Exception(CallFlowResourceHandler.getString("StackOverflowErr") + getId());
				
		validateCntr++;
			
		String cnt = getText();
		StringBuffer buffer = new StringBuffer();
		buffer.append(getId());
		buffer.append(": ");
		buffer.append(cnt);
		buffer.append("\n");

		
		List connects = getSourceConnections();
		for(int i = 0; i < connects.size(); i++)
		{
			Wire wire = ( Wire ) connects.get(i);
			LogicSubpart part = wire.getTarget();
			
			if (part == this)
				continue;
			
			if (!(part instanceof Editable))
				continue;
				
			Editable next = (Editable) part;			
			
			String id = next.getId();
			buffer.append("\t  " + CallFlowResourceHandler.getString("ReportText.Next"));
			buffer.append(id);
			buffer.append("\n");
			break;
		}

		List children = getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			Object obj = children.get(i);
			if (obj instanceof LogicLabel)
			{
				LogicLabel label = (LogicLabel) obj;

				String s = label.parse();			
				if (s != null)
				{
					buffer.append(s);
				}
			}
		}

		connects = getSourceConnections();
		for(int i = 0; i < connects.size(); i++)
		{
			Wire wire = ( Wire ) connects.get(i);
			LogicSubpart part = wire.getTarget();
			
			if (part == this)
				continue;
			
			if (!(part instanceof Editable))
				continue;
				
			Editable next = (Editable) part;			
			String s = next.parse();			
			if (s != null)
			{
				buffer.append(s);
			}
		}

		return buffer.toString();
	}
	
	/**
	 * Each save pass uses a larger run number. A node already written in this pass returns the
	 * notice from persistentSaveCalledBefore instead of saving twice, which also stops loops. The
	 * output order is statement attributes, notes, file, code, RDC code, link, labels, closing
	 * tag, then successors.
	 */
	public String persistentSave( int run)
	{
		if (run <= runCount)
			return CallFlowResourceHandler.persistentSaveCalledBefore("Processing", run, runCount);
			
		runCount = run;

		StringBuffer buffer = new StringBuffer();

		String alias = (getAlias().length() != 0) ? CallFlowResourceHandler.getString("AliasAttribute") 
			+ "=\"" + ConversionStringReplacement.utteranceStringReplacement(getAlias()) + "\" " : "";
		// The back reference is kept as an id key and resolved through the active id generator to
		// the target's Id.
		String backId = (getBack().length() != 0) ? CallFlowResourceHandler.getString("BackIdAttribute") 
			+ "=\"" + ((Editable) LogicEditor.getActiveIdGenerator().get(getBack())).Id + "\" " : "";

		buffer.append("<" + CallFlowResourceHandler.getString("StatementElement") 
				+ " " + CallFlowResourceHandler.getString("IdAttribute") 
				+ "=\"" + getId() + "\" " 
				+ alias
				+ backId + " "
				+ CallFlowResourceHandler.getString("DescriptionAttribute") + "=\"" +
                ConversionStringReplacement.utteranceStringReplacement(getText()) + "\" "
                + CallFlowResourceHandler.getString("TypeAttribute") + "=\"Processing\" "
                + "isRDC" + "=\"" + this.isRDC + "\" "
                + "isGroup" + "=\"" + this.isGroup + "\" "
                + CallFlowResourceHandler.getString("LocationAttribute") + "=\"" +
				getLocation().x + "," + getLocation().y + "\" "
				+ CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + 
				getSize().width + "," + getSize().height + "\"" + " >");

		String item = ConversionStringReplacement.utteranceStringReplacement((String)this.getItems().get(0));
		
		if (item.length() > 0) buffer.append("<" + CallFlowResourceHandler.getString("NotesElement")
			+ " " + CallFlowResourceHandler.getString("ValueAttribute") + "=\"" + item + "\"/>");		
	
		String processingFile = ConversionStringReplacement.convertSpaces(getProcessingFile());

		if (processingFile.length() > 0)  buffer.append("<" + CallFlowResourceHandler.getString("ProcessingElement")
		 	+ " " + CallFlowResourceHandler.getString("ValueAttribute") + "=\"" + processingFile + "\"/>");

		if(code != null && code.length() > 0)
		{
			buffer.append("<" + CallFlowResourceHandler.getString("CodeElement") + ">");
			buffer.append(code);
			buffer.append("</" + CallFlowResourceHandler.getString("CodeElement") + ">");
		}
		
    	if (config != null)
    	{
			String audio_path;
			// RDC code gets an audio path of the form ./<audio path>/<node Id>, with spaces
			// converted.
			audio_path = ConversionStringReplacement.convertSpaces(
					"./" + this.getAudioPath(3).toString());
			audio_path = audio_path + "/" + Id;
    		buffer.append(config.generateCode(this, audio_path));
    	}

    	super.persistentSave(runCount);
		List connects = getSourceConnections();

		// Only the first outgoing wire to a Goto or Editable becomes a link element; a Goto link
		// also records the Goto's label and id.
		for(int i = 0; i < connects.size(); i++)
		{
			Wire wire = ( Wire ) connects.get(i);
			LogicSubpart part = wire.getTarget();
			
			if (part == this) 
				continue;
			
			if (part instanceof Goto)
			{
				Goto _goto = ( Goto ) wire.getTarget();
				buffer.append(
				               "<"  + CallFlowResourceHandler.getString("LinkElement") 
				             + " " + CallFlowResourceHandler.getString("NextAttribute") 
				             + "=\"" + ConversionStringReplacement.utteranceStringReplacement(_goto.persistentSaveGetLabel()) + "\" "
				             + CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue + "\" "
				             + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" "
				             + CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" "
	                         + CallFlowResourceHandler.getString("GotoAttribute") + "=\"" + _goto.getId() + "\" />"
			           	       );
				break;
			}
			else if (part instanceof Editable)
			{
				Editable next = ( Editable ) wire.getTarget();

				buffer.append(
				               "<"  + CallFlowResourceHandler.getString("LinkElement") 
				             + " " + CallFlowResourceHandler.getString("NextAttribute") 
				             + "=\"" + next.getId() + "\" "
				             + CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue + "\" "
                             + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" "
                             + CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" />"
			                );
                break;
			}
		}

			List children = getChildren();
			for(int i = 0; i < children.size(); i++)
			{
				Object obj = children.get(i);
				if(obj instanceof LogicLabel)
				{
					String cnt = (( LogicLabel ) obj).persistentSaveGetLabel(null, null);
					buffer.append(cnt);
				}
			}
			


		buffer.append("</" + CallFlowResourceHandler.getString("StatementElement") + ">\n");

		// After the element is closed, each Editable successor is saved in turn, so this statement
		// is followed by the statements reachable from it.
		for(int i = 0; i < connects.size(); i++)
		{
			Wire wire = ( Wire ) connects.get(i);
			LogicSubpart part = wire.getTarget();
			
			if (part == this) 
				continue;

			if (part instanceof Editable)	
			{
				Editable next = ( Editable ) wire.getTarget();
	
				String statement = next.persistentSave(runCount);
				buffer.append(statement);
			}
		}

		return buffer.toString();
	}
	
	/**
	 * Remembers the mode, then asks the user and moves on.
	 */
	public void play(Integer runningMode)
	{
		this.playMode = runningMode;
		playNext(runningMode);
	}

	public void playNext(Integer runningMode)
	{
		// getUserSelection must run first, because getNext reads the selection it stores.
		getUserSelection(runningMode);
		getNext(runningMode);
	}
	
	public String toString()
	{
		String processing = CallFlowResourceHandler.getString("LogicPlugin.Tool.CreationTool.Processing.Label");
		
		StringBuffer buffer = new StringBuffer(String.valueOf(processing));
		buffer.append(" ");
		buffer.append(idString());
		return buffer.toString();
	}	
	
	public void update()
	{		
		for (int i = 0; i < 2; i++)
		{
			setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
		}
	}
	
    /**
     * Fixes the size at 176 by 63, then setHeight adds room per child. One empty notes entry and
     * one empty catcher per catcher property are created so the index-based setters have slots to
     * compare against.
     */
    private void init()
    {
		MIN_SZ = new Dimension(176, 63);
		MAX_SZ = new Dimension(176, 63);

		size.height = MIN_SZ.height;
		size.width = MIN_SZ.width;

		setHeight();

		for(int i = 0; i < 1; i++)
		{
			items.add(new String(""));
		}

		for(int i = 0; i < CatchRDCPropertySource.getSize(); i++)
		{
			catchers.add(new String(""));
		}
	}

	/**
	 * Removes only the configuration's files, and only when a configuration exists.
	 */
	public void delete() 
	{
		// delete all files
		if (config != null) config.deleteFiles(this);
	}
}
