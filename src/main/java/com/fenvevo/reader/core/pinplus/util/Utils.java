/*
 * Static helpers for the reader's framed message format: STX (0x02), the message bytes, a two-byte
 * CRC16, then ETX (0x03). getFramedCommand builds frames, sets the sequence byte and computes the
 * CRC, and removeFrame strips the frame again. The card-status and timeout checks frame unframed
 * input first, so their fixed offsets always refer to the framed layout. Other members join byte
 * arrays, turn numbers into big-endian bytes and pair commands with timeouts.
 */
package com.fenvevo.reader.core.pinplus.util;

import com.fenvevo.reader.core.model.CommandWithTimeout;
import com.fenvevo.reader.core.pinplus.model.BaseMessage;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;
import com.fenvevo.reader.core.pinplus.model.CardStatus;
import com.fenvevo.reader.core.utils.CRC16;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    private Utils() {
    }

    public static byte[] addFrame(byte[] messageIncludeMessageNumber) {
        // A sequence number of -1 leaves the command's existing sequence byte unchanged.
        return getFramedCommand(messageIncludeMessageNumber, -1);
    }

    public static boolean cardDetected(byte[] resultEntered, boolean withFrame) {
        return Utils.getCardStatus(resultEntered, withFrame).isChipCardAvailable();
    }

    public static boolean cardMute(byte[] msg, boolean withFrame) {
        return Utils.getCardStatus(msg, withFrame).isCardMute();
    }

    public static boolean cardStatusOk(byte[] msg, boolean withFrame) {
        return Utils.getCardStatus(msg, withFrame).isResponseStatusOk();
    }

    public static byte[] concatByteArrays(byte[]... b) {
        int outputLength = 0;
        for (byte[] a : b) {
            outputLength += a.length;
        }
        // Totals the lengths first, then copies the arrays in argument order, so {1,2} and {3}
        // give {1,2,3}.
        byte[] byteBlock = new byte[outputLength];
        int block = 0;
        for (byte[] a : b) {
            for (byte x : a) {
                byteBlock[block] = x;
                block++;
            }
        }
        return byteBlock;
    }

    public static byte[] concatBytes(byte[] data, byte... bytesToAppend) {
        return concatByteArrays(data, bytesToAppend);
    }

    public static byte[] concatBytes(byte... data) {
        // Joining with an empty array returns a new copy of data.
        return concatByteArrays(data, new byte[0]);
    }

    private static CardStatus getCardStatus(byte[] msg, boolean withFrame) {
        if (!withFrame) {
            msg = Utils.addFrame(msg);
        }
        return new CardStatus(msg);
    }

    public static int getExpectedCommandHeaderPlusProtocolHeaderLength(byte[] commandInBytes) {

        // Input shorter than two bytes returns -1. Otherwise, bit 7 of the second byte selects 5,
        // and a clear bit selects 4.
        if (commandInBytes.length < 2) {
            return -1;
        }

        if ((commandInBytes[1] & 0x80) == 0x80) {
            return 5;
        } else {
            return 4;
        }
    }

    public static byte[] getFramedCommand(byte[] attachedCommand, int sequenceNumber) {
        boolean needsNewMessageChecksum = isProtected(attachedCommand, false);

        int additionalHeaderLength = 0;
        int additionalFooterLength = 0;
        if (needsNewMessageChecksum) {
            additionalHeaderLength = 1;
            additionalFooterLength = 4;
        }

        //1 STX + command + 2 CRC + 1 ETX
        final byte[] bytesForNetworkConnection = new byte[attachedCommand.length + 1 + 2 + 1];

        bytesForNetworkConnection[0] = 0x02; // ASCII STX

        System.arraycopy(attachedCommand, 0, bytesForNetworkConnection, 1, attachedCommand.length);

        int payloadLength = getPayloadLengthForFramedMessageFromHeader(bytesForNetworkConnection);

        // The sequence byte is frame index 3. It is overwritten only for unprotected commands
        // given a non-negative number.
        if (!needsNewMessageChecksum && sequenceNumber >= 0) {
            //put new sequence number
            bytesForNetworkConnection[3] = Utils.newSequenceNumber(sequenceNumber);
        }

        final CRC16 crc = new CRC16();

        // The CRC covers checkedLength bytes after STX and is written right after them, followed
        // by ETX. The command length must equal checkedLength for these to fill the last three
        // bytes. For example, an unprotected command with a payload length of 2 gives
        // checkedLength 5, a 9-byte frame, CRC at 6–7 and ETX at 8.
        int checkedLength = additionalHeaderLength + 3 + payloadLength + additionalFooterLength;
        crc.update(bytesForNetworkConnection, 1, checkedLength);

        final byte[] checkSumBytes = crc.toByteArray();

        int checkSumOffset = 1 + checkedLength;
        System.arraycopy(checkSumBytes, 0, bytesForNetworkConnection, checkSumOffset, checkSumBytes.length);
        bytesForNetworkConnection[checkSumOffset + 2] = 0x03; // ASCII ETX

        return bytesForNetworkConnection;
    }

    public static int getPayloadLengthForFramedMessageFromHeader(byte[] framedMessage) throws CardReaderParseErrorException {
        //2 Byte Length
        final byte[] checkSumBytes = new byte[2];

        // Needs STX plus the two length bytes; shorter input throws, and frame bytes 1 and 2 are
        // decoded by BaseMessage.
        if (1 + 2 > framedMessage.length) {
            throw new CardReaderParseErrorException("Message too short. Does not contain two bytes for length. bytes.length: " + framedMessage.length);
        }

        System.arraycopy(framedMessage, 1, checkSumBytes, 0, 2);

        return BaseMessage.calculateLengthForHeaderBytes(checkSumBytes);
    }

    //helper method that translates an int into two bytes
    public static byte[] getBlockLengthBytes(int length) {
        // Keeps the low 16 bits in big-endian order, so 300 becomes {0x01, 0x2C}.
        return new byte[]{(byte) (length >> 8), (byte) length};
    }

    /**
     * Writes all four bytes big-endian, so 1 becomes {0, 0, 0, 1}.
     */
    public static byte[] intToBytes(final int value) {
        final ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(value);
        return buffer.array();
    }

    public static boolean isCommandStatusTimeout(byte[] commandOrResponse, boolean withFrame) {
        byte[] realCommandOrResponse = commandOrResponse;
        if (!withFrame) {
            realCommandOrResponse = Utils.addFrame(commandOrResponse);
        }
        // Checks framed bytes 6 and 7 for 0xFF 0xFE. Input must reach at least 8 bytes after
        // framing, or indexing throws.
        return unsignedByte(realCommandOrResponse[6]) == 0xFF && unsignedByte(realCommandOrResponse[7]) == 0xFE;
    }

    public static boolean isProtected(byte[] attachedCommand, boolean withFrame) {
        int messageStartByte = 0;
        if (withFrame) {
            messageStartByte = 1;
        }

        // Empty input, or a framed message with no byte after STX, counts as not protected.
        if (attachedCommand.length < messageStartByte + 1) {
            return false;
        }
        byte firstMessageHeader = attachedCommand[messageStartByte];

        return ((unsignedByte(firstMessageHeader) & 0x80) != 0 ? true : false);
    }

    public static byte newSequenceNumber(int count) {
        // Keeps only the low 8 bits, so 256 wraps to 0.
        return (byte) count;
    }

    public static List<CommandWithTimeout> merge(List<String> commands, List<Integer> timeouts) {
        List<CommandWithTimeout> commandsWithTimeouts = new ArrayList<CommandWithTimeout>();

        // Pairs entries by index. Extra timeouts are ignored, and fewer timeouts than commands
        // makes get throw.
        for (int i = 0; i < commands.size(); i++) {
            String command = commands.get(i);
            Integer timeout = timeouts.get(i);

            commandsWithTimeouts.add(new CommandWithTimeout(command, timeout));
        }

        return commandsWithTimeouts;
    }

    public static byte[] removeFrame(byte[] framedMessage) {
        // Drops the first byte and the last three without checking their values, so input must be
        // at least 4 bytes long.
        byte[] bytesWithoutFrame = new byte[framedMessage.length - 1 - 2 - 1];// without STX , 2 checksum and ETX
        System.arraycopy(framedMessage, 1, bytesWithoutFrame, 0, bytesWithoutFrame.length);
        return bytesWithoutFrame;
    }

    public static boolean responseSuccessful(byte[] answer) {
        // Reads bytes 5 and 6 as given, with no framing step, so the offsets depend on the
        // caller's layout.
        return answer[5] == 0x00 && answer[6] == 0x00;
    }

    public static int unsignedByte(byte signedByte) {
        // Masks to 0–255, so the byte -1 (0xFF) becomes 255.
        return signedByte & 0xFF;
    }
}
