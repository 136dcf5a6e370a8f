/*
 * Starts a headless office on a free local port, connects over UNO, and opens a new Writer
 * document holding "beforeafter" with the view cursor after "before". A dynamic proxy stands in
 * for the script context, its service manager and the file picker, so Test.InsertDocumentTest
 * works on the real document but gets a picker that returns OK on the first execute and CANCEL
 * afterwards. The first call must insert the HTML file's paragraphs at the cursor, and the second
 * must leave the text unchanged.
 */
package scripts;

import static com.sun.star.uno.UnoRuntime.queryInterface;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;

import com.sun.star.beans.PropertyValue;
import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.script.provider.XScriptContext;
import com.sun.star.text.XText;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.ui.dialogs.ExecutableDialogResults;
import com.sun.star.ui.dialogs.XFilePicker;
import com.sun.star.uno.XComponentContext;

public class InsertDocumentTest {

	@org.junit.Test
	public void insertsChosenFileAtViewCursorAndNothingOnCancel() throws Exception {
		File dir = new File("target/office").getAbsoluteFile();
		String connection;
		// Binding port 0 picks a free port; the socket is closed before the office starts so that
		// the office can listen on that port.
		try (ServerSocket s = new ServerSocket(0)) {
			connection = "socket,host=localhost,port=" + s.getLocalPort() + ";urp;";
		}
		Process soffice = new ProcessBuilder("soffice", "--headless", "--norestore",
			"-env:UserInstallation=" + dir.toPath().toUri(), "--accept=" + connection).start();
		try {
			XUnoUrlResolver xResolver = UnoUrlResolver.create(Bootstrap.createInitialComponentContext(null));
			Object context = null;
			// Tries up to 121 times, 500 ms apart (about one minute), and rethrows the last
			// NoConnectException once i reaches 120.
			for (int i = 0; context == null; i++) {
				try {
					context = xResolver.resolve("uno:" + connection + "StarOffice.ComponentContext");
				} catch (com.sun.star.connection.NoConnectException e) {
					if (i == 120) throw e;
					Thread.sleep(500);
				}
			}
			XComponentContext xContext = queryInterface(XComponentContext.class, context);
			Object desktop = xContext.getServiceManager().createInstanceWithContext("com.sun.star.frame.Desktop", xContext);
			XModel xModel = queryInterface(XModel.class, queryInterface(XComponentLoader.class, desktop)
				.loadComponentFromURL("private:factory/swriter", "_blank", 0, new PropertyValue[0]));
			XText xText = queryInterface(XTextDocument.class, xModel).getText();
			xText.setString("beforeafter");
			XTextViewCursor xViewCursor =
				queryInterface(XTextViewCursorSupplier.class, xModel.getCurrentController()).getViewCursor();
			xViewCursor.gotoStart(false);
			// Six steps right from the start puts the cursor between "before" and "after".
			xViewCursor.goRight((short) 6, false);
			File html = new File(dir, "chosen.html");
			Files.write(html.toPath(), "<p>one</p><p>two</p>".getBytes());
			// An array, so the lambda can change the count.
			int[] executed = { 0 };
			// Plays the host: the script context, its service manager and the file picker.
			XScriptContext host = (XScriptContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { XScriptContext.class, XComponentContext.class, XMultiComponentFactory.class, XFilePicker.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDocument": return xModel;
					case "execute": return executed[0]++ == 0 ? ExecutableDialogResults.OK : ExecutableDialogResults.CANCEL;
					case "getFiles": return new String[] { html.toPath().toUri().toString() };
					// Any other call returns the proxy itself, so each lookup through it reaches
					// the same object that implements all four interfaces.
					default: return proxy;
					}
				});
			Test.InsertDocumentTest(host);
			// The two inserted paragraphs read back separated by "\n".
			assertEquals("beforeone\ntwo\nafter", xText.getString());
			Test.InsertDocumentTest(host);
			assertEquals("beforeone\ntwo\nafter", xText.getString());
		} finally {
			// Destroys only descendant processes, then waits for the started process itself to
			// exit.
			soffice.descendants().forEach(ProcessHandle::destroy);
			soffice.waitFor();
		}
	}

}
