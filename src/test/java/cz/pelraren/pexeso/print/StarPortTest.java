package cz.pelraren.pexeso.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.nio.charset.StandardCharsets;

import standin.peers.StarPrinterPeer;

/**
 * The Star SDK's network port: StarIOPort.getPort opens TCP:127.0.0.1 with the settings "9100"
 * (as PrintStarServices does for a TCP port name), writes a Star Line document built by the SDK's
 * command builder to the Star printer stand-in and reads the printer's status back.
 */
@RunWith(RobolectricTestRunner.class)
public class StarPortTest {
    private StarPrinterPeer printer;

    @After
    public void stopPrinter() {
        if (printer != null) {
            printer.stop();
        }
    }

    @Test
    public void writesABuiltDocumentAndReadsTheStatus() throws Exception {
        // TCPPort only talks to 9100..9109: wait a while if another test holds 9100
        long end = System.currentTimeMillis() + 10000;
        while (printer == null) {
            try {
                printer = StarPrinterPeer.start(9100);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }

        ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarLine);
        builder.beginDocument();
        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);
        builder.append("Pexeso Star test".getBytes(StandardCharsets.US_ASCII));
        builder.appendLineFeed();
        builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);
        builder.endDocument();
        byte[] commands = builder.getCommands();

        StarIOPort port = StarIOPort.getPort("TCP:127.0.0.1", "9100", 10000, RuntimeEnvironment.getApplication());
        StarPrinterStatus status;
        try {
            port.writePort(commands, 0, commands.length);
            status = port.retreiveStatus();
        } finally {
            StarIOPort.releasePort(port);
        }

        assertFalse("the printer reports itself offline", status.offline);
        assertFalse(status.coverOpen);
        assertFalse(status.receiptPaperEmpty);
        assertTrue("the printer closed no job", printer.waitForJobs(1, 10000));
        assertEquals(1, printer.received().size());
        assertArrayEquals(commands, printer.received().get(0));
    }

    /** A USB port name with no printer attached (and no readable USB device list) is refused as such. */
    @Test
    public void usbPortWithoutAPrinterIsRefused() {
        StarIOPortException refused = assertThrows(StarIOPortException.class,
                () -> StarIOPort.getPort("USB:", "", 10000, RuntimeEnvironment.getApplication()));
        assertEquals("Cannot find printer", refused.getMessage());
    }
}
