package com.ibm.voicetools.debug.vxml.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The presentation of the VoiceXML debug model: the source element the launch's source locator finds for a
 * stack frame (the workspace file, else the document as the voice server loaded it) opens in the editor
 * registered for its name, which shows the frame's line. Labels and images are the debug views' own.
 */
public class VoiceXMLModelPresentation extends LabelProvider implements IDebugModelPresentation
{
  public void setAttribute(String attribute, Object value)
  {
  }

  public Image getImage(Object element)
  {
    return null;
  }

  public String getText(Object element)
  {
    return null;
  }

  public void computeDetail(IValue value, IValueDetailListener listener)
  {
    String detail = "";
    try
    {
      detail = value.getValueString();
    }
    catch (DebugException e)
    {
      // no detail
    }
    listener.detailComputed(value, detail);
  }

  public IEditorInput getEditorInput(Object element)
  {
    if (element instanceof IFile)
    {
      return new FileEditorInput((IFile)element);
    }
    if (element instanceof IStorage)
    {
      return new StorageInput((IStorage)element);
    }
    return null;
  }

  public String getEditorId(IEditorInput input, Object element)
  {
    IEditorDescriptor editor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(input.getName());
    return editor == null ? EditorsUI.DEFAULT_TEXT_EDITOR_ID : editor.getId();
  }

  /** A document the voice server loaded that is no workspace file, as a read-only editor input. */
  static class StorageInput extends PlatformObject implements IStorageEditorInput
  {
    private final IStorage storage;

    StorageInput(IStorage storage)
    {
      this.storage = storage;
    }

    public IStorage getStorage()
    {
      return storage;
    }

    public boolean exists()
    {
      return true;
    }

    public ImageDescriptor getImageDescriptor()
    {
      return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(getName());
    }

    public String getName()
    {
      return storage.getName();
    }

    public IPersistableElement getPersistable()
    {
      return null;
    }

    public String getToolTipText()
    {
      return storage.getFullPath().toString();
    }

    public boolean equals(Object other)
    {
      return other instanceof StorageInput && getToolTipText().equals(((StorageInput)other).getToolTipText());
    }

    public int hashCode()
    {
      return getToolTipText().hashCode();
    }
  }
}
