/*
 * Runs one batch grammar test as an Eclipse background job, driven by the DOM test element stored
 * under QN_NODE. run reads the editor from QN_EDITOR, builds the recognizer manager, transcription
 * manager and GrammarTest, and publishes each as a job property that getAdapter hands out.
 * setupGrammarTest walks the test element, adds each file name it expects to hear back about to
 * one of three pending lists, and then queues the matching tasks with the managers. The job
 * registers itself as a listener, so handleEvent removes names as completion events arrive and
 * advances the monitor. Meanwhile waitForTestComplete blocks run until all lists are empty or the
 * job is cancelled, after which the managers are disposed.
 */
package com.ibm.voicetools.grammar.testtool.batch;

import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.grammar.testtool.batch.editors.GrammarTestToolEditor;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileTask;
import com.ibm.voicetools.grammar.testtool.batch.events.IGrammarTestJobListener;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognitionEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognizeTask;
import com.ibm.voicetools.grammar.testtool.batch.events.TranscribeTask;
import com.ibm.voicetools.grammar.testtool.batch.events.TranscriptionEvent;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GrammarTestJob extends Job implements IGrammarTestJobListener,
		IDocumentConstants {
	/**
	 * Set at the start of run; handleEvent reports work to it, so completion events are expected
	 * only while run is active.
	 */
	IProgressMonitor monitor = null;
	/**
	 * Installed by setResource; because any MutexRule conflicts with any other, jobs given a
	 * resource run one at a time.
	 */
	private MutexRule rule = new MutexRule();
	GrammarTest gt = null;
	GrammarTestToolEditor editor = null;
	/**
	 * Created fresh by each run call and disposed before run returns.
	 */
	RecognizerManager recoManager;
	TranscriptionManager transcribeManager;
	String testID = null;
	Properties recoProperties = null;
	Shell myShell = null;
	Element testNode = null;
	IResource res = null;

	/**
	 * Guarded by synchronizing on the list itself.
	 */
	ArrayList listeners = new ArrayList();
	GrammarTestDocument doc = null;
	/**
	 * Lock for wait/notify between handleEvent, which wakes the waiter, and waitForTestComplete,
	 * which sleeps on it.
	 */
	Object objMonitor = new Object();

	/**
	 * File names of grammars whose compile event is still awaited; an equal name added twice needs
	 * two events to clear.
	 */
	ArrayList compileList = new ArrayList();
	/**
	 * Audio file names awaiting a recognition event. Each untested audio is also added to
	 * transcribeList, so it costs two progress units.
	 */
	ArrayList recognizeList = new ArrayList();
	ArrayList transcribeList = new ArrayList();

	/**
	 * Compared with equals against the QN_JOBTYPE property; in setupGrammarTest only RECALCULATE
	 * changes the path, while FULL, RESUME or no value all compile and recognize.
	 */
	public static final Integer JOBTYPE_FULL = new Integer(1);
	public static final Integer JOBTYPE_RESUME = new Integer(2);
	public static final Integer JOBTYPE_RECALCULATE = new Integer(3);
	// property definitions
	public static final QualifiedName QN_EDITOR = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "EDITOR");
	public static final QualifiedName QN_NODE = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "NODE");
	public static final QualifiedName QN_RESUME = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "RESUME");
	public static final QualifiedName QN_JOBTYPE = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "JOBTYPE");
	public static final QualifiedName QN_JOBID = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "JOBID");
	public static final QualifiedName QN_SETTINGS = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "SETTINGS");
	public static final QualifiedName QN_AUTOSAVE = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "AUTOSAVE");
	public static final QualifiedName QN_SESSIONS = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "SESSIONS");
	/**
	 * The caller must set QN_EDITOR before scheduling, or run fails; QN_JOBTYPE is optional. run
	 * fills QN_DOCUMENT and the three object keys that follow, and the constructor fills QN_NODE.
	 */
	public static final QualifiedName QN_RECOGNIZER_MGR = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "RECOGNIZER_MGR");
	public static final QualifiedName QN_TRANSCRIBE_MGR = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "TRANSCRIBE_MGR");
	public static final QualifiedName QN_GRAMMAR_TEST_OBJ = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "GRAMMAR_TEST_OBJ");
	public static final QualifiedName QN_DOCUMENT = new QualifiedName(
			"com.ibm.voicetools.grammar.testtool.batch", "DOCUMENT");

	/**
	 * Gets the job name for a grammar test job.
	 * @param url  
	 * @param defName
	 * @return
	 */
	public static String getJobLabel(String url, String defName) {
		// url and defName become the two arguments of the formatted label string.
		return MRCPTestToolPlugin.getFormattedResourceString(
				"GrammarTestJob.job_label", new String[] { url, defName });
	}
	
	public static String getJobLabel(String url, Element testNode) {
		// The test element's "id" attribute serves as the definition name.
		String defName = testNode.getAttribute("id");
		return MRCPTestToolPlugin.getFormattedResourceString(
				"GrammarTestJob.job_label", new String[] { url, defName });
	}
	
	/**
	 * Constructor
	 * @param jobName The name of this job (title)
	 * @param testNode The DOM element containing the grammar test properties
	 */
	public GrammarTestJob(String jobName, Element testNode) {
		super(jobName);
		setProperty(QN_NODE, testNode);
		// The Progress view is opened asynchronously, so construction does not wait for the UI.
		displayProgressView();
		// Self-registration is what keeps the pending lists in step with task completion events.
		addGrammarTestListener(this);
	}

	public void setResource(IResource res) {
		if (res != null) {
			this.res = res;
		}
		// The rule is installed even when res is null, in which case the old resource, if any, is
		// kept.
		setRule(rule);
	}

	public void setShell(Shell shell) {
		this.myShell = shell;
	}

	private void sleep(int t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The main running process for the grammar test job
	 */
	protected IStatus run(IProgressMonitor monitor) {
		this.monitor = monitor;
		IStatus ret = Status.OK_STATUS;
		Element testNode = (Element) getProperty(QN_NODE);
		
		// Without an editor or its document, run skips all work and returns the internal-error
		// status at the end.
		GrammarTestToolEditor editor = (GrammarTestToolEditor) getProperty(QN_EDITOR);
		if (editor != null) {
			doc = editor.getDocument();
		}
		setProperty(QN_DOCUMENT, doc);
		if (editor != null && doc != null) {
			// Problem markers from earlier runs are deleted before any manager is built.
			editor.deleteProblemMarkers(null);

			Object o = null;
			try {
				// Each object is published as soon as it exists, so getAdapter can return it while
				// the test runs.
				recoManager = new RecognizerManager(this);
				setProperty(QN_RECOGNIZER_MGR, recoManager);
				transcribeManager = new TranscriptionManager(this);
				setProperty(QN_TRANSCRIBE_MGR, transcribeManager);

				gt = new GrammarTest(this);
				setProperty(QN_GRAMMAR_TEST_OBJ, gt);
				
				// The managers stay in mode 2 while setup queues tasks and go back to mode 1
				// before the wait.
				recoManager.setMode(2);
				transcribeManager.setMode(2);
				
				ret = gt.initialize();
				if (ret.getSeverity() != IStatus.ERROR) { // only set up the grammar test if initializing did not fail
					try {
						// A failure here turns into an ERROR status, but run still waits for any
						// tasks already queued and disposes everything.
						setupGrammarTest(testNode, monitor);
					}
					catch (Exception e) {
						ret = new Status(IStatus.ERROR,
								"com.ibm.voicetools.grammar.testtool.batch",
								Status.ERROR,
								MRCPTestToolPlugin
										.getResourceString("MRCPGrammarTesttool.testException"),
								e);
						e.printStackTrace();
					}
				}
				
				transcribeManager.setMode(1);
				recoManager.setMode(1);

				// Returns once every pending list is empty or the monitor is cancelled.
				waitForTestComplete(monitor);
				recoManager.dispose();
				transcribeManager.dispose();
				gt.dispose();

				// Cancellation is reported only when nothing else was reported. For example, a
				// WARNING from initialize followed by a cancel still returns that WARNING.
				if (monitor.isCanceled() && ret.getSeverity() == IStatus.OK) {
					ret = Status.CANCEL_STATUS;
				}
			} catch (EngineNotFoundException e) {
				ret = new Status(
						IStatus.ERROR,
						"com.ibm.voicetools.grammar.testtool.batch",
						Status.ERROR,
						MRCPTestToolPlugin
								.getResourceString("RecognizerManager.ERROR.MRCPConnect"),
						e);
			}
			return ret;
		}
		return new Status(
				IStatus.ERROR,
				"com.ibm.voicetools.grammar.testtool.batch",
				Status.ERROR,
				MRCPTestToolPlugin
						.getResourceString("MRCPGrammarTesttool.InternalError_UnknownEditorOrDocument"),
				null);
	}

	/**
	 * Each list is read under its own lock and the three sizes are summed.
	 */
	private int getNumTasksRemaining() {
		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		synchronized (compileList) {
			count1 = compileList.size();
		}
		synchronized (recognizeList) {
			count2 = recognizeList.size();
		}
		synchronized (transcribeList) {
			count3 = transcribeList.size();
		}
		return (count1 + count2 + count3);
	}

	private void waitForTestComplete(IProgressMonitor monitor) {
		// The wait is bounded to 2500 ms so a cancel is noticed even when no event arrives.
		// handleEvent's notifyAll wakes the loop early, and monitor.done is called only on normal
		// completion.
		while (!monitor.isCanceled()) {
			int size = getNumTasksRemaining();
			if (size == 0) {
				monitor.done();
				break;
			} else {
				synchronized (objMonitor) {
					try {
						objMonitor.wait(2500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Flattens a DOM subtree into dotted keys. For example, <a x="1"><b y="2"/></a> with a null
	 * prefix gives "a.x"="1" and "a.b.y"="2". Text nodes are skipped, and props is created on the
	 * first non-text node.
	 */
	private Properties getPropertiesFromNode(Node node, String s,
			Properties props) {
		if ((node == null) || (node.getNodeType() == Node.TEXT_NODE))
			return props;
		String s2 = "";
		if (s != null)
			s2 = s + ".";
		if (props == null)
			props = new Properties();
		String s1 = node.getNodeName();
		s1 = s2 + node.getNodeName();
		if (node.hasAttributes()) {
			NamedNodeMap nmp = node.getAttributes();
			for (int i = 0; i < nmp.getLength(); i++) {
				Node n = nmp.item(i);
				String name = n.getNodeName();
				String val = n.getNodeValue();
				props.setProperty(s1 + "." + name, val);
			}
		}
		if (node.hasChildNodes()) {
			// walk through each of the children 
			for (Node child = node.getFirstChild(); child != null; child = child
					.getNextSibling()) {
				getPropertiesFromNode(child, s1, props);
			}
		}
		return props;
	}

	private void displayProgressView() {
		try {
			// Only the first workbench window is used; any failure, including having no window, is
			// printed and ignored.
			IWorkbenchWindow wrk = PlatformUI.getWorkbench()
					.getWorkbenchWindows()[0];
			final IWorkbenchPage iwp = wrk.getActivePage();
			// showView must run on the display thread, hence asyncExec.
			wrk.getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					try {
						iwp.showView("org.eclipse.ui.views.ProgressView");
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addGrammarTestListener(IGrammarTestJobListener listener) {
		synchronized (listeners) {
			// A listener already present is not added twice.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeGrammarTestListener(IGrammarTestJobListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	protected void notifyListeners(EventObject eventobject) {
		IGrammarTestJobListener listener;
		// Listeners are called in registration order while the lock is held, so the job itself,
		// registered in the constructor, hears each event first.
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listener = (IGrammarTestJobListener) listeners.get(i);
				listener.handleEvent(eventobject);
			}
		}
	}

	public void handleEvent(EventObject e) {
		// here is where we keep the lists of compilation & recognition
		if (e instanceof CompileEvent) {
			// Compile and recognition events carry their task as the source, while a transcription
			// event supplies the file name itself.
			CompileTask task = (CompileTask) e.getSource();
			String filename = task.getFile();
			// Names not in the list, such as files skipped as already tested, are ignored and give
			// no progress tick; a match removes one occurrence and ticks once.
			if (compileList.contains(filename)) {
				compileList.remove(filename);
				monitor.worked(1);
			}
		} else if (e instanceof RecognitionEvent) {
			RecognizeTask task = (RecognizeTask) e.getSource();
			String filename = task.getAudioFile();
			if (recognizeList.contains(filename)) {
				recognizeList.remove(filename);
				monitor.worked(1);
			}
		} else if (e instanceof TranscriptionEvent) {
			TranscriptionEvent task = (TranscriptionEvent) e;
			String filename = task.getFile();
			if (transcribeList.contains(filename)) {
				transcribeList.remove(filename);
				monitor.worked(1);
			}
		}
		// The waiter is woken on every event, matched or not, so it can re-check the counts.
		synchronized (objMonitor) {
			objMonitor.notifyAll();
		}
	}

	private void setupGrammarTest(
			Element gtNode,
			IProgressMonitor monitor) {

		int numTasks = 0;
		int numGrammars = 0;
		int numAudios = 0;
		int numPending = 0;
		boolean alreadyTested = false;
		Integer jobType = (Integer) getProperty(QN_JOBTYPE);
		boolean recalculate = false;
		if (JOBTYPE_RECALCULATE.equals(jobType)) {
			recalculate = true;
		}
		ArrayList audioNodes;
		ArrayList grammarNodes;
		Node grammarNode;
		Node audioNode;
		Node currentNode;
		String nodeName;

		ArrayList compileTasks = new ArrayList();
		ArrayList recognizeTasks = new ArrayList();
		ArrayList transcribeTasks = new ArrayList();

		Properties recoProperties = null;
		
		// walk through each of the children
		for (currentNode = gtNode.getFirstChild();
				(currentNode != null) && (!monitor.isCanceled());
				currentNode = currentNode.getNextSibling()) {

			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {

				nodeName = currentNode.getNodeName();
				
				// The settings are captured when each RecognizeTask is built, so they apply only
				// to folders nodes that come after this node.
				if (nodeName.equals(NODE_MRCP_SETTINGS)) {
					// the MRCP settings are read from the inline settings node
					recoProperties = GrammarTestDocument
							.getMRCPPropertiesFromNode(currentNode);
				}

				else if (nodeName.equals(NODE_FOLDERS)) {
					// Each folders node is handled on its own, so audio is tested only against the
					// grammars of the same folders node.
					audioNodes = new ArrayList();
					grammarNodes = new ArrayList();
					for (Node child = currentNode.getFirstChild(); (child != null)
							&& !monitor.isCanceled(); child = child.getNextSibling()) {
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							nodeName = child.getNodeName();
							if (nodeName.equals(NODE_GRAMMAR))
								grammarNodes.add(child);
							else if (nodeName.equals(NODE_AUDIO))
								audioNodes.add(child);
						}
					}
					numGrammars += grammarNodes.size();
					numAudios += audioNodes.size();

					ArrayList tmpGrammarList = new ArrayList();
					String filename;
					for (int i = 0; i < grammarNodes.size(); i++) {
						grammarNode = (Node) grammarNodes.get(i);
						filename = ((Element) grammarNode)
								.getAttribute(ATTR_FILENAME);
						tmpGrammarList.add(filename);
						// Package files need no compile but stay in tmpGrammarList for
						// recognition; in recalculate mode nothing is compiled.
						if (!recoManager.isPackageFile(filename)) {
							if (!recalculate) {
								compileList.add(filename);
								compileTasks.add(new CompileTask(grammarNode));
							}
						}
					}
					for (int i = 0; i < audioNodes.size(); i++) {
						audioNode = (Node) audioNodes.get(i);
						filename = ((Element) audioNode)
								.getAttribute(ATTR_FILENAME);
						if (!recalculate) {
							// An untested audio file gets one RecognizeTask but is expected in
							// both the recognize and transcribe lists.
							alreadyTested = gt.isTested((Element) audioNode);
							if (!alreadyTested) {
								recognizeList.add(filename);
								transcribeList.add(filename);
								recognizeTasks.add(new RecognizeTask(
										audioNode, tmpGrammarList,
										recoProperties));
							}
						} else {
							// Recalculating transcribes only audio already tested and never
							// re-recognizes it.
							alreadyTested = gt.isTested((Element) audioNode);
							if (alreadyTested) {
								transcribeList.add(filename);
								transcribeTasks.add(new TranscribeTask(
										audioNode, tmpGrammarList));
							}
						}
					}
				}
			}
		}

		// Tasks are queued only after the walk, so every pending name is registered before its
		// completion event can arrive. If the job was cancelled, nothing is queued.
		if (!monitor.isCanceled()) {
			if (!recalculate) {
				// go through the compileTasks
				for (int i = 0; i < compileTasks.size(); i++) {
					recoManager.addTask(compileTasks.get(i));
				}
				// go through the recognizeTasks
				for (int i = 0; i < recognizeTasks.size(); i++) {
					recoManager.addTask(recognizeTasks.get(i));
				}
				// For example, 2 grammars (one a package) and 3 audios (one tested) give numTasks
				// = 2 + 6 = 8 and numPending = 1 + 2*2 = 5, so 3 units are ticked at once.
				numTasks = numGrammars + (numAudios * 2);
				numPending = compileTasks.size() + (recognizeTasks.size() * 2);
			}
			else {
				// This ensures only transcriptions are awaited.
				compileList.clear();
				recognizeList.clear();
				for (int i = 0; i < transcribeTasks.size(); i++) {
					transcribeManager.addElement(transcribeTasks.get(i));
				}
				// Every recalculated unit has a task, so nothing is pre-ticked.
				numTasks = numPending = transcribeTasks.size();
			}
		}
		// beginTask runs even after a cancel, then with a total of 0.
		monitor.beginTask(MRCPTestToolPlugin
				.getResourceString("GrammarTestJob.Initializing"), numTasks);
		// work that needs no new task counts as already done
		int numDone = numTasks - numPending;
		if (numDone > 0) {
			monitor.worked(numDone);
		}
	}

	/**
	 * Returns the object of the requested type held by this job, or null.
	 * @param adapter
	 * @return
	 */
	public Object getAdapter(Class adapter) {
		// The manager and document lookups return null until run has stored them; Shell comes from
		// setShell, and unknown types give null.
		if (adapter.equals(GrammarTestJob.class)) {
			return this;
		} else if (adapter.equals(GrammarTestToolEditor.class)) {
			return getProperty(QN_EDITOR);
		} else if (adapter.equals(RecognizerManager.class)) {
			return getProperty(QN_RECOGNIZER_MGR);
		} else if (adapter.equals(TranscriptionManager.class)) {
			return getProperty(QN_TRANSCRIBE_MGR);
		} else if (adapter.equals(GrammarTestDocument.class)) {
			return getProperty(QN_DOCUMENT);
		} else if (adapter.equals(Node.class) || adapter.equals(Element.class)) {
			return getProperty(QN_NODE);
		} else if (adapter.equals(Shell.class)) {
			return myShell;
		} 
		return null;
	}

	/**
	 * contains() matches this rule or the job's resource. isConflicting() matches any MutexRule,
	 * including those of other jobs, and the job's resource.
	 */
	private class MutexRule implements ISchedulingRule {
		public boolean contains(ISchedulingRule rule) {
			// Resource matching is by identity, so only the exact object passed to setResource is
			// contained.
			if (rule == this || rule == GrammarTestJob.this.res)
				return true;
			return false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			// a rule the job's rule contains conflicts with it too, as the job manager requires
			return (rule instanceof MutexRule) || contains(rule);
		}
	}
}
