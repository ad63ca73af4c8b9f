/*
 * Lists a remote folder over FTP in a dialog and opens the selected files in editors. The list is
 * filled when the dialog area is built, and OK then downloads each selected name. Each download
 * uses a new connection from connect, which logs in, sets passive mode and binary transfer, and is
 * always disconnected afterwards. The files go to the download directory or to a new temporary
 * folder and are opened from the local file system, not as workspace resources. On any error a
 * message is shown; after a download error the dialog stays open.
 */
package com.ibm.wpstools.portletlogviewer;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Lists the log files in the remote server's folder and opens the chosen ones in the workbench. Each
 * is downloaded over FTP into the download directory when the user keeps copies there, else into a
 * temporary folder.
 */
public class ListLogFilesDialog extends ToolsBasicDialog {

	private final int source;
	private final int port;
	private final String host;
	private final String user;
	private final String pwd;
	private final String downloadDirectory;
	private final String pathStr;
	private final String displayLocation;
	private final boolean downloadData;
	/**
	 * Set in createDialogArea and read in okPressed, so it holds only the names the FTP listing
	 * returned.
	 */
	private List files;

	public ListLogFilesDialog(Shell parentShell, int source, int port, String host, String user, String pwd,
			String downloadDirectory, String pathStr, String location, String displayLocation, boolean downloadData) {
		super(parentShell, PortletLogViewerPlugin.getResourceString("ListWindow.title"), parentShell.getImage());
		this.source = source;
		this.port = port;
		this.host = host;
		this.user = user;
		this.pwd = pwd;
		this.downloadDirectory = downloadDirectory;
		this.pathStr = pathStr;
		this.displayLocation = displayLocation;
		this.downloadData = downloadData;
	}

	/** A client logged in to the server, in passive mode and binary transfer. */
	private FTPClient connect() throws IOException {
		FTPClient ftp = new FTPClient();
		ftp.connect(host, port);
		// On a failed login the connection is closed before throwing, and the exception's message
		// is the server's reply.
		if (!ftp.login(user, pwd)) {
			String reply = ftp.getReplyString();
			ftp.disconnect();
			throw new IOException(reply);
		}
		// In passive mode the client opens the data connections itself.
		ftp.enterLocalPassiveMode();
		// Binary transfer stores the bytes unchanged, with no line-ending conversion.
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		return ftp;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		new Label(composite, SWT.NONE).setText(MessageFormat.format(PortletLogViewerPlugin.getResourceString("ListWindow.prompt"),
				new Object[] { displayLocation }));
		files = new List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		data.widthHint = 350;
		files.setLayoutData(data);
		// Other sources leave the list empty.
		if (source == LogSource.SOURCE_FTP) {
			try {
				FTPClient ftp = connect();
				try {
					// Folders and links are left out; only plain files can be chosen.
					for (FTPFile file : ftp.listFiles(pathStr))
						if (file.isFile())
							files.add(file.getName());
				} finally {
					ftp.disconnect();
				}
			} catch (IOException e) {
				// After a listing error the dialog still opens, with an empty list.
				MessageDialog.openError(getParentShell(), PortletLogViewerPlugin.getResourceString("errorMessageTitle"),
						MessageFormat.format(PortletLogViewerPlugin.getResourceString("ListWindow.error"), new Object[] { displayLocation, e.getMessage() }));
			}
		}
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setText(PortletLogViewerPlugin.getResourceString("ListWindow.open"));
	}

	protected void okPressed() {
		String[] names = files.getSelection();
		try {
			// Each OK without kept copies makes a new temporary folder whose name begins with
			// "logs".
			File dir = downloadData ? new File(downloadDirectory) : Files.createTempDirectory("logs").toFile();
			FTPClient ftp = connect();
			try {
				for (int i = 0; i < names.length; i++) {
					// FileOutputStream truncates an existing file of the same name in the download
					// directory.
					File file = new File(dir, names[i]);
					OutputStream out = new FileOutputStream(file);
					try {
						// The remote path is pathStr and the name joined directly, so pathStr must
						// end with the server's separator.
						if (!ftp.retrieveFile(pathStr + names[i], out))
							throw new IOException(ftp.getReplyString());
					} finally {
						out.close();
					}
					// Each file opens as soon as it is downloaded, so files that opened before a
					// failure stay open.
					IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
							EFS.getLocalFileSystem().getStore(file.toURI()));
				}
			} finally {
				ftp.disconnect();
			}
		} catch (Exception e) {
			MessageDialog.openError(getShell(), PortletLogViewerPlugin.getResourceString("errorMessageTitle"),
					MessageFormat.format(PortletLogViewerPlugin.getResourceString("ListWindow.downloadError"), new Object[] { displayLocation, e.getMessage() }));
			// Returning before super.okPressed keeps the dialog open, so the user can change the
			// selection and try again.
			return;
		}
		super.okPressed();
	}
}
