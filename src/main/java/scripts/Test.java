/*
 * Lets the user pick a file and inserts its contents into the current text document at the view
 * cursor's position, read through the HTML filter. The picker helper returns the chosen URL, or an
 * empty string when the dialog is not confirmed. Insertion runs only when a non-empty URL comes
 * back, and insertion errors are rethrown unchecked.
 */
package scripts;

import com.sun.star.beans.PropertyValue;
import com.sun.star.document.XDocumentInsertable;
import com.sun.star.frame.XController;
import com.sun.star.frame.XModel;
import com.sun.star.io.IOException;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.script.provider.XScriptContext;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.ui.dialogs.ExecutableDialogResults;
import com.sun.star.ui.dialogs.XFilePicker;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

public class Test {

	
	public static void InsertDocumentTest(XScriptContext xScriptContext) {
		
		String sURL = "";
		try {
			// If creating the picker throws, the trace is printed and sURL stays empty, so the
			// check below ends the method quietly.
			sURL = getFilePathToInsert(xScriptContext.getComponentContext());
		} catch (com.sun.star.uno.Exception e1) {
			e1.printStackTrace();
		}
		
		if (sURL.isEmpty()) {
			return;
		}
		
		PropertyValue[] args = new PropertyValue[1];
		args[0] = new PropertyValue();
		args[0].Name = "FilterName";
		// The file is imported as HTML for Writer, whatever its extension.
		args[0].Value = "HTML (StarWriter)";
		XModel xModel = xScriptContext.getDocument();
		XController xController = xModel.getCurrentController();
		XTextViewCursorSupplier xTextViewCursorSupplier = 
			UnoRuntime.queryInterface(XTextViewCursorSupplier.class, xController);
		XTextViewCursor xTextViewCursor =
								xTextViewCursorSupplier.getViewCursor();
		XTextDocument xTextDoc =
			UnoRuntime.queryInterface(XTextDocument.class, xModel);
		// Builds a model text cursor over the view cursor's current range, and the document is
		// inserted at that cursor.
		XTextCursor xTextCursor = xTextDoc.getText().
			createTextCursorByRange(UnoRuntime.queryInterface(XTextCursor.class, xTextViewCursor));
		XDocumentInsertable xDocInsert =
			UnoRuntime.queryInterface(XDocumentInsertable.class, xTextCursor);
		 try {
			xDocInsert.insertDocumentFromURL( sURL, args);
		} catch (com.sun.star.lang.IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	private static String getFilePathToInsert(XComponentContext xContext) throws com.sun.star.uno.Exception {
		XMultiComponentFactory xMcf = xContext.getServiceManager();
		Object fp = 
			xMcf.createInstanceWithContext( "com.sun.star.ui.dialogs.FilePicker", xContext );
		XFilePicker xFilePicker = 
			UnoRuntime.queryInterface( XFilePicker.class, fp );
		// Any result other than OK, such as cancel, yields the empty string; on OK only the first
		// returned entry is used.
		if (xFilePicker.execute() == ExecutableDialogResults.OK) {
			return xFilePicker.getFiles()[0];
		}
		return "";
	}
	
	public static void main(String[] args) {
	}

}
