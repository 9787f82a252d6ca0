/*
 * Runs the DLI Swing window end to end against a local HTTP stub of the library server. Before all
 * tests it writes small TIFF books into a shared temporary folder and starts
 * stubs/LibraryServer.java as a separate process on a free port. Each test points the JVM's HTTP
 * proxy at that port and opens a new window that writes into its own temporary folder. Input goes
 * through the event thread, and because downloads finish later, waitFor polls the status label
 * until the form accepts input again.
 */
package savepdf;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DLITest {

    @ClassRule public static TemporaryFolder books = new TemporaryFolder();
    @Rule public TemporaryFolder out = new TemporaryFolder();
    static Process server;
    static String port;

    DLI dli;
    JTextField field;
    JButton button;
    JLabel status;
    JProgressBar progress;

    @BeforeClass
    public static void startServer() throws Exception {
        // Book 1234567 has three images: two in page 1 and one in page 2. Book 7654321 lacks pages
        // 2 to 29, which is more than the 20 missing pages named in the expected failure message.
        tiff(new File(books.getRoot(), "1234567/PTIFF/00000001.tif"), 2);
        tiff(new File(books.getRoot(), "1234567/PTIFF/00000002.tif"), 1);
        tiff(new File(books.getRoot(), "7654321/PTIFF/00000001.tif"), 1);
        tiff(new File(books.getRoot(), "7654321/PTIFF/00000030.tif"), 1);
        // Port 0 makes the OS choose a free port. The socket closes before the stub binds that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) { port = String.valueOf(socket.getLocalPort()); }
        // This launches the stub as a single source file. The relative path needs the working
        // directory to be the project root.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LibraryServer.java",
                port, books.getRoot().getPath()).inheritIO().start();
        // Tries up to about 300 times, 100 ms apart, until the stub accepts a connection. After
        // that it rethrows the last connection error.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) { break; }
            catch (IOException e) { if (i > 300) throw e; Thread.sleep(100); }
        }
    }

    @AfterClass
    public static void stopServer() { server.destroy(); }

    @Before
    public void openWindow() throws Exception {
        // All HTTP URL connections go to the stub, so the host in each URL the program builds does
        // not matter.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", port);
        DLI.strLocalDirectory = out.getRoot().getPath() + "/";
        SwingUtilities.invokeAndWait(() -> { dli = new DLI(); dli.setVisible(true); });
        for (Component c : dli.getContentPane().getComponents()) {
            if (c instanceof JTextField) field = (JTextField) c;
            if (c instanceof JButton) button = (JButton) c;
            if (c instanceof JProgressBar) progress = (JProgressBar) c;
            // Only the last component of each type is kept. The status label is recognised by its
            // starting text.
            if (c instanceof JLabel && ((JLabel) c).getText().startsWith("DOWNLOAD LOCATION")) status = (JLabel) c;
        }
    }

    @After
    public void closeWindow() { dli.dispose(); }

    @Test
    public void startShowsTheForm() {
        assertTrue(field.isShowing() && button.isShowing() && status.isShowing());
        assertEquals("SaveBook", button.getText());
        assertFalse(progress.isVisible());
    }

    @Test
    public void invalidBarcodeIsShownAndClearedByAClick() throws Exception {
        field.setText("12345");
        click();
        assertEquals("12345", field.getText());
        // Five characters is below the six that barcodeRules accepts.
        save("12345");
        assertEquals("Invalid Barcode ", field.getText());
        assertEquals(0, out.getRoot().list().length);
        // The earlier click on a normal value left the text as it was; this click clears the error
        // text.
        click();
        assertEquals("", field.getText());
    }

    @Test
    public void saveBookWritesTitleAndEveryTiffPage() throws Exception {
        save("1234567");
        waitFor("Download Completed");
        PdfReader pdf = new PdfReader(new File(out.getRoot(), "1234567.pdf").getPath());
        // Three TIFF images plus one title page gives 4 pages.
        assertEquals(4, pdf.getNumberOfPages());
        pdf.close();
        assertArrayEquals(new String[] {"1234567.pdf"}, out.getRoot().list());
    }

    @Test
    public void failedLookupWritesNoPdf() throws Exception {
        // The .invalid top-level domain never resolves, so the lookup fails with a connection
        // error.
        System.setProperty("http.proxyHost", "nohost.invalid");
        save("1234567");
        waitFor("Connection Error-Unable to Load Book from DLI Server");
        System.setProperty("http.proxyHost", "localhost");
        field.setText("7777777");
        // Called on the test thread, so it returns before the next line runs. The stub answers "No
        // such book" for this barcode.
        assertEquals(0, dli.SaveBook());
        assertEquals(0, out.getRoot().list().length);
    }

    @Test
    public void tooManyMissingPagesStopTheDownload() throws Exception {
        save("7654321");
        waitFor("Download Failed-Tried upto 20 missing pages");
    }

    @Test
    public void pdfErrorsFailTheSaveWithoutThrowing() throws Exception {
        // A directory in place of the PDF path makes writing the file fail. The test checks that
        // SaveBook reports 0 instead of throwing.
        new File(out.getRoot(), "1234567.pdf").mkdir();
        field.setText("1234567");
        assertEquals(0, dli.SaveBook());
        // Passes only if a TIFF path that does not exist causes no exception.
        new ConvertTiff2Pdf().addTiffImage2PdfFile(new File(out.getRoot(), "missing.tif").getPath());
    }

    @Test
    public void barcodeRules() {
        Book book = new Book();
        assertTrue(book.isvalidbarcode("123456"));
        assertTrue(book.isvalidbarcode("ABC1234567"));
        assertFalse(book.isvalidbarcode("12345"));
        assertFalse(book.isvalidbarcode("1234A567"));
    }

    void save(String barcode) throws Exception {
        // invokeAndWait returns once the click handler has finished. The download may still be
        // running.
        SwingUtilities.invokeAndWait(() -> { field.setText(barcode); button.doClick(); });
    }

    void click() throws Exception {
        // A synthetic single click at (5,5) reaches the field's mouse listeners, which doClick
        // would not.
        SwingUtilities.invokeAndWait(() -> field.dispatchEvent(
                new MouseEvent(field, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
    }

    void waitFor(String text) throws Exception {
        // Waits up to about 30 s for both the expected text and a re-enabled button. The text
        // alone can show up before the form is enabled again.
        for (int i = 0; i < 300 && !(text.equals(status.getText()) && button.isEnabled()); i++) Thread.sleep(100);
        assertEquals(text, status.getText());
        assertTrue(button.isEnabled() && field.isEditable());
    }

    static void tiff(File file, int pages) throws Exception {
        file.getParentFile().mkdirs();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < pages; i++)
                writer.writeToSequence(new IIOImage(new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_BINARY), null, null), null);
            writer.endWriteSequence();
        }
    }
}
