/*
 * Base edit part for call elements in the log analyzer diagram that may carry recorded audio. A
 * double-click either plays audio or falls back to in-place label editing: audio plays when the
 * click lands inside the subclass-supplied audio circle of an element that has audio. Playback
 * takes a recognition or synthesis record from the model's properties and derives a file name and
 * an .alw or .ulw suffix from its codec. It then copies that file from the active WTA editor's
 * data source into a temporary file and hands it to AudioPlayback under a busy cursor. Source and
 * target connection anchors are created on first request and cached.
 */
package com.ibm.voicetools.analysis.graphical.editparts;

import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.editors.WTAEditor;
import com.ibm.voicetools.analysis.editors.WTAEditorData;
import com.ibm.voicetools.analysis.graphical.models.GenericCallElement;
import com.ibm.voicetools.analysis.model.recognition.Recognition;
import com.ibm.voicetools.analysis.model.recognition.RecognitionComplete;
import com.ibm.voicetools.analysis.model.synthesis.Synthesis;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;
import com.ibm.voicetools.editor.graphical.anchors.OneSideAnchor;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.engines.mrcp.ui.MRCPPreferencePage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.LocationRequest;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public abstract class GenericCallElementEditPart extends
		LogAnalyzerEditableElementEditPart {

	/**
	 * Created on first request by either source-anchor overload and then reused, so every outgoing
	 * connection attaches to this one anchor.
	 */
	protected ConnectionAnchor sourceAnchor = null;

	/**
	 * Shared the same way by both target-anchor overloads; it is built with a different side
	 * argument from the source anchor.
	 */
	protected ConnectionAnchor targetAnchor = null;

	/**
	 * Supplied by each subclass; performRequest hit-tests double-click points against this figure
	 * to choose between playback and editing.
	 */
	protected abstract Ellipse getAudioCircle();

	public GenericCallElementEditPart() {
		super();
	}

	public GenericCallElementEditPart(IDynamicModel model) {
		super(model);
	}

	/*---------------------------------------------------------------------------------------------------------*/
	/* Connection Anchors */
	/*---------------------------------------------------------------------------------------------------------*/

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart cep) {
		if (sourceAnchor == null) {
			sourceAnchor = new OneSideAnchor(getFigure(), 3);
		}
		return sourceAnchor;
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		if (sourceAnchor == null) {
			sourceAnchor = new OneSideAnchor(getFigure(), 3);
		}
		return sourceAnchor;
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart cep) {
		if (targetAnchor == null) {
			targetAnchor = new OneSideAnchor(getFigure(), 2);
		}
		return targetAnchor;
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		if (targetAnchor == null) {
			targetAnchor = new OneSideAnchor(getFigure(), 2);
		}
		return targetAnchor;
	}

	private Viewport getViewport() {
		// Assumes the viewer's control is a FigureCanvas; the viewport's client-area origin is
		// used in performRequest to adjust click points.
		FigureCanvas canvas = (FigureCanvas)(Object)getViewer().getControl();
		return canvas.getViewport();
	}

	/*---------------------------------------------------------------------------------------------------------*/
	/* Perform the request */
	/*---------------------------------------------------------------------------------------------------------*/

	/**
	 * @see org.eclipse.gef.EditPart#performRequest(org.eclipse.gef.Request)
	 */
	public void performRequest(Request req) {
		// Only open requests (double-clicks) are handled; other request types are ignored and not
		// passed to the superclass.
		if (req.getType() == RequestConstants.REQ_OPEN) {
			boolean hasAudio = false;
			Object content = getModel();
			// Models that are not GenericCallElement never play audio, so for them an open request
			// always becomes a direct edit.
			if (content instanceof GenericCallElement) {
				hasAudio = ((GenericCallElement)content).hasAudio();
			}
			if (((Object)req instanceof LocationRequest) && hasAudio) {
				Point pt = ((LocationRequest)(Object)req).getLocation();
				// convert the click location into coordinates relative to the figure
				Rectangle clientArea = getViewport().getClientArea();
				// The net effect is pt = click - figure origin + client-area origin. Example:
				// figure at (100,50), client area at (0,20), click at (110,40): location becomes
				// (100,30), then (-100,-30), and pt becomes (10,10).
				Point location = getFigure().getBounds().getLocation();
				Point loc = clientArea.getLocation();
				loc.negate();
				location.translate(loc);
				location.negate();
				pt.translate(location);
				
				// A click on the element but outside the circle opens the label editor instead of
				// playing audio.
				if (getAudioCircle().containsPoint(pt)) {
					playDefaultAudioFormat();
				} else {
					performDirectEdit();
				}
			} else {
				performDirectEdit();
			}
		}
	}
	

	/**
	 * Returns null whenever the active editor is not a WTAEditor; every playback path checks for
	 * that and then does nothing.
	 */
	public WTAEditorData getEditorData() {
        IEditorPart activePage = Wvs51Plugin.getDefault().getActiveEditor();
        if (activePage instanceof WTAEditor) {
            WTAEditor wtaEditor = (WTAEditor)activePage;
            return wtaEditor.getEditorData();
        }
        return null;
	}

	/**
	 * A Recognition property selects one of three recordings through the WTA file's default audio
	 * format; a format value other than 0, 1 or 2 plays nothing.
	 */
	protected void playDefaultAudioFormat() {
		Wvs51Plugin.getDefault().getActiveEditor();
		GenericCallElement content = (GenericCallElement)getModel();
		Object recObj = content.getPropertyValue("ID_RECOGNITION");
		WTAEditorData data = getEditorData();
        if (data == null) {
            return;
        }
		if (recObj instanceof Recognition) {
			Recognition rec = (Recognition)recObj;
			switch (data.getWtaFile().getDefaultAudioFormat()) {
        		case 0:
					playMediaCenterAudio();				
        			break;
        		case 1:
					playEndpointedASRAudio();				
        			break;
        		case 2:
					playUnEndpointedASRAudio();
        			break;
			}
		} else {
			// Reached only when ID_RECOGNITION is not a Recognition; a missing or non-Synthesis
			// value plays nothing.
			Object tts = content.getPropertyValue("ID_SYNTHESIS");
			if (tts != null) {
				if (tts instanceof Synthesis) {
					playTTSAudio(((Synthesis)tts));
				}
			}
		}
	}

	/**
	 * Runs synchronously through BusyIndicator.showWhile, so a busy cursor shows while the file is
	 * copied and playback is started. The extension becomes the temp file's suffix.
	 */
	protected void playAudio(final String fileName, final String extension) {
		GenericCallElement content = (GenericCallElement)getModel();

            Runnable r = new Runnable() {
                public void run() {
            		WTAEditorData data = getEditorData();
            		if (data == null) {
            			return;
            		}
					try {
            			// A file missing from the data source ends the attempt silently, as does
            			// any IOException further down.
            			if (!data.getDataSource().exists(fileName)) {
            				return;
            			}
						// The recording is copied to a temp file so AudioPlayback can open it by
						// absolute path; deleteOnExit removes it when the JVM exits.
						File tempFile = File.createTempFile("mrcp", extension, new File(System.getProperty("java.io.tmpdir")));
						tempFile.deleteOnExit();
						
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));					
						BufferedInputStream in = new BufferedInputStream(data.getDataSource().getFile(fileName));
						// Copies in 4096-byte chunks until read returns -1 at end of stream.
						byte buffer[] = new byte[4096];
						int bytes_read = in.read(buffer);
						while (bytes_read >= 0) {							
							out.write(buffer, 0, bytes_read);
							bytes_read = in.read(buffer);
						}
						in.close();
						out.close();
						
						AudioPlayback playback = new AudioPlayback(
							new AudioEventListener() {
								public void onComplete(int reason) {
								}
			
								public void updateDuration(double seconds) {
								}
							});
						playback.setTargetFile(tempFile.getAbsolutePath());
                        // The target format follows the MRCP preference page's compression
                        // setting: 0 selects one format, any other value the other.
                        if (MRCPPreferencePage.getCompressionFormat() == 0) {
            				playback.setTargetFormat(3);
                        } else {
            				playback.setTargetFormat(7);
                        }
						playback.start();
					} catch (IOException ioe) {
					}
                }
            };
            BusyIndicator.showWhile(Display.getCurrent(), r);
	}
	
	/**
	 * Plays the recognition's file name unchanged; codecs ending in alaw get .alw, all others
	 * .ulw.
	 */
	private void playMediaCenterAudio() {
		GenericCallElement content = (GenericCallElement)getModel();
		RecognitionComplete lastEvent = content.getRecognitionComplete();
		if (lastEvent == null) return;
		String format = null;
		if (lastEvent.getCodec().endsWith("alaw")) {
			format = ".alw";
		} else {
			format = ".ulw";
		}
		playAudio(lastEvent.getFilename(), format);					
	}
	
	private void playEndpointedASRAudio() {
		GenericCallElement content = (GenericCallElement)getModel();
		RecognitionComplete lastEvent = content.getRecognitionComplete();
		if (lastEvent == null) return;
		String format = null;
		if (lastEvent.getCodec().endsWith("alaw")) {
			format = ".alw";
		} else {
			format = ".ulw";
		}
		// replaceFirst takes a regex, so each dot in mc.asr. matches any character. Example:
		// call7.mc.asr.pcm becomes call7.ep.pcm, and if the data source lacks that file,
		// call7.ep.wav.
		String fileToPlay = lastEvent.getFilename().replaceFirst("mc.asr.", "ep.");
		WTAEditorData data = getEditorData();
        // Without editor data the .wav fallback is skipped, and playAudio then returns early
        // anyway.
        if (data != null) {			
			if (!data.getDataSource().exists(fileToPlay)) {
				fileToPlay = fileToPlay.replaceFirst("ep.pcm", "ep.wav");
			}
		}
		playAudio(fileToPlay, format);
	}
	
	private void playUnEndpointedASRAudio() {
		GenericCallElement content = (GenericCallElement)getModel();
		RecognitionComplete lastEvent = content.getRecognitionComplete();
		if (lastEvent == null) return;
		String format = null;
		if (lastEvent.getCodec().endsWith("alaw")) {
			format = ".alw";
		} else {
			format = ".ulw";
		}
		// Removes the first mc.asr. match entirely: call7.mc.asr.pcm becomes call7.pcm.
		String fileToPlay = lastEvent.getFilename().replaceFirst("mc.asr.", "");
		playAudio(fileToPlay, format);
	}

	/**
	 * Applies the same codec-to-suffix rule as the recognition paths, using the synthesis record's
	 * own codec and file name.
	 */
	private void playTTSAudio(Synthesis tts) {				
		String format = null;
		if (tts.getCodec().endsWith("alaw")) {
			format = ".alw";
		} else {
			format = ".ulw";
		}
		playAudio(tts.getFilename(), format);
	}
	
}
