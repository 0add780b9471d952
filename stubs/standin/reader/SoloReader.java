package standin.reader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the card reader of the vendored SDK (a Solo on the USB cable): a plain peer that
 * speaks the PIN+ link protocol on a byte stream, with no Android classes. Whatever carries the
 * bytes (a USB connection in a test) hands what the app writes to {@link #fromHost} and passes on
 * what {@link #toHost} gives.
 *
 * <p>Framing (as the SDK's BaseMessage, Utils.getFramedCommand and CRC16 expect): STX, 2 length
 * bytes (bit 15 marks a protected message), sequence number, for protected messages the server's
 * random number, the payload, for protected messages a 4-byte MAC, CRC16-CCITT (start 0xFFFF,
 * over everything between STX and the CRC), ETX. Every frame that arrives whole and with a right
 * CRC is acknowledged at once (module 0x80, command 0x00, same sequence number); a broken frame
 * gets a NACK (0x80 0x01, status 0xFFF8), and a NACK from the app has the last answer sent again.
 * The answer to a command follows: module and command id of the command, a 2-byte status, then
 * data, with the command's sequence number. Commands run one after the other on the reader's own
 * thread, so waiting for a card never holds up the link.
 *
 * <p>Plain commands: 01 01 device info (TLV for each tag asked: C1 serial, C2 firmware, C3 radio
 * firmware, C4 battery, C5 name, C6 "born"), 01 FE echo, 03 01 card status (flag byte: bit 0 a chip
 * card is in), 03 02 wait for a card (2 bytes: seconds; status 0xFFFE when none came), 04 01 show a
 * text (1 byte: text id), 02 01 open a protected session (answers the key serial number: serial
 * hash and session counter), 02 02 leave protected mode, 01 0B show a text (its printable
 * characters), 01 0E power off (ends a session), 02 08 prepare a firmware file load (its header:
 * version, length, SHA-256, signed with the reader key, as standin.server.CardReaderCloud makes
 * it) and 02 09 load a block of it (encoding byte, 2-byte length, data); the whole image, checked
 * against the header, becomes the running firmware.
 *
 * <p>Protected commands (only in a session; MAC = first 4 bytes of HMAC-SHA256 with the session
 * key = HMAC-SHA256(reader key, KSN), over length, sequence, random number and payload): 10 01
 * start EMV (amount 6 bytes BCD minor units, currency 2 bytes BCD numeric, unpredictable number
 * 4 bytes; answers the card's data and its ARQC) and 10 02 complete (8A authorisation response
 * code, 2 ASCII bytes; answers the card's TC, or AAC when declined). Answers in the session are
 * protected with the same random number and MAC'd with the session key.
 */
public final class SoloReader {

    public static final int STATUS_OK = 0x0000;
    public static final int STATUS_GENERAL_ERROR = 0xFFFF;
    public static final int STATUS_TIMEOUT = 0xFFFE;
    public static final int STATUS_NOT_ALLOWED = 0xFFFD;
    public static final int STATUS_FRAME_ERROR = 0xFFF8;
    public static final int STATUS_NO_CARD = 0x0101;
    public static final int STATUS_BAD_MAC = 0x0102;

    /** Texts of command 04 01. */
    public static final int TEXT_INSERT_CARD = 0x01;
    public static final int TEXT_PLEASE_WAIT = 0x02;

    /** A chip card: what the reader reads from it, and its key for cryptograms. */
    public static final class Card {
        final String mPan;
        final String mExpiry;
        final byte[] mKey;
        int mAtc;

        /**
         * @param pan    the card number, digits
         * @param expiry YYMM
         * @param key    the card's key (shared with its issuer)
         */
        public Card(String pan, String expiry, byte[] key) {
            mPan = pan;
            mExpiry = expiry;
            mKey = key.clone();
        }
    }

    private final String mSerial;
    private final byte[] mKey;
    private volatile int mFirmware;
    private final int mBattery;
    private final String mName;

    private final BlockingQueue<byte[]> mOut = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> mCommands = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream mIn = new ByteArrayOutputStream();
    private final List<String> mDisplay = new ArrayList<>();
    private final List<String> mLog = new ArrayList<>();
    private final Object mCardLock = new Object();
    private Card mCard;
    private boolean mProtected;
    private byte[] mKsn;
    private byte[] mSessionKey;
    private int mSessionCounter;
    private byte[] mArqc;
    private byte[] mLastAnswer;
    /** The signed header of the firmware file being loaded, and the blocks loaded so far. */
    private byte[] mLoadHeader;
    private final ByteArrayOutputStream mLoad = new ByteArrayOutputStream();
    private final Thread mWorker;
    private volatile boolean mRunning = true;

    public SoloReader(String serial, byte[] key, int firmware, int battery, String name) {
        mSerial = serial;
        mKey = key.clone();
        mFirmware = firmware;
        mBattery = battery;
        mName = name;
        mWorker = new Thread(this::work, "SoloReader-" + serial);
        mWorker.setDaemon(true);
        mWorker.start();
    }

    // ------------------------------------------------------------------ the world around it

    /** A card goes into the slot. */
    public void insertCard(Card card) {
        synchronized (mCardLock) {
            mCard = card;
            mCardLock.notifyAll();
        }
    }

    public void removeCard() {
        synchronized (mCardLock) {
            mCard = null;
        }
    }

    /** Texts the reader showed, in order. */
    public synchronized List<String> display() {
        return new ArrayList<>(mDisplay);
    }

    /** What the reader did, in order (one line a command). */
    public synchronized List<String> log() {
        return new ArrayList<>(mLog);
    }

    public synchronized boolean isInProtectedMode() {
        return mProtected;
    }

    public String serial() {
        return mSerial;
    }

    public void shutdown() {
        mRunning = false;
        mWorker.interrupt();
    }

    // ------------------------------------------------------------------ the wire

    /** Bytes the app wrote. Whole frames are acknowledged at once and their commands queued. */
    public synchronized void fromHost(byte[] data, int offset, int length) {
        mIn.write(data, offset, length);
        byte[] buffer = mIn.toByteArray();
        int start = 0;
        while (start < buffer.length) {
            if (buffer[start] != 0x02) {       // out of step: skip to the next STX
                start++;
                continue;
            }
            if (buffer.length - start < 4) {
                break;
            }
            boolean prot = (buffer[start + 1] & 0x80) != 0;
            int len = ((buffer[start + 1] & 0x7F) << 8) | (buffer[start + 2] & 0xFF);
            int total = (prot ? 5 : 4) + len + (prot ? 4 : 0) + 3;
            if (buffer.length - start < total) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(buffer, start, start + total);
            start += total;
            int seq = frame[3] & 0xFF;
            if (frame[total - 1] != 0x03 || !crcOk(frame)) {
                mLog.add("broken frame");
                mOut.add(frame(false, seq, 0, new byte[]{(byte) 0x80, 0x01, (byte) 0xFF, (byte) 0xF8}, null));
                continue;
            }
            if (!prot && len >= 2 && (frame[4] & 0xFF) == 0x80) {
                // link level from the app: a NACK means our last answer did not arrive whole
                mLog.add("link " + hex(frame[5]));
                if ((frame[5] & 0xFF) == 0x01 && mLastAnswer != null) {
                    mOut.add(mLastAnswer);
                }
                continue;
            }
            mOut.add(frame(false, seq, 0, new byte[]{(byte) 0x80, 0x00, 0x00, 0x00}, null));
            mCommands.add(frame);
        }
        mIn.reset();
        mIn.write(buffer, start, buffer.length - start);
    }

    /** The next bytes for the app, or null when none came within the timeout. */
    public byte[] toHost(long timeoutMs) throws InterruptedException {
        return mOut.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void work() {
        while (mRunning) {
            byte[] frame;
            try {
                frame = mCommands.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                byte[] answer = execute(frame);
                synchronized (this) {
                    mLastAnswer = answer;
                }
                mOut.add(answer);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ------------------------------------------------------------------ commands

    private byte[] execute(byte[] frame) throws InterruptedException {
        boolean prot = (frame[1] & 0x80) != 0;
        int len = ((frame[1] & 0x7F) << 8) | (frame[2] & 0xFF);
        int seq = frame[3] & 0xFF;
        if (prot) {
            return executeProtected(frame, len, seq);
        }
        byte[] payload = Arrays.copyOfRange(frame, 4, 4 + len);
        if (payload.length < 2) {
            return answer(seq, 0, 0, STATUS_GENERAL_ERROR, null);
        }
        int module = payload[0] & 0xFF;
        int command = payload[1] & 0xFF;
        byte[] data = Arrays.copyOfRange(payload, 2, payload.length);
        synchronized (this) {
            mLog.add(hex((byte) module) + hex((byte) command));
        }
        switch ((module << 8) | command) {
            case 0x0101:
                return answer(seq, module, command, STATUS_OK, deviceInfo(data));
            case 0x01FE:
                return answer(seq, module, command, STATUS_OK, echo(data));
            case 0x010B:
                synchronized (this) {
                    mDisplay.add(printable(data));
                }
                return answer(seq, module, command, STATUS_OK, null);
            case 0x010E:
                synchronized (this) {
                    mProtected = false;
                    mSessionKey = null;
                    mDisplay.add("POWER OFF");
                }
                return answer(seq, module, command, STATUS_OK, null);
            case 0x0301: {
                boolean card;
                synchronized (mCardLock) {
                    card = mCard != null;
                }
                return answer(seq, module, command, STATUS_OK, new byte[]{(byte) (card ? 0x01 : 0x00)});
            }
            case 0x0302:
                return answer(seq, module, command, waitForCard(data), null);
            case 0x0401:
                synchronized (this) {
                    int text = data.length > 0 ? data[0] & 0xFF : 0;
                    mDisplay.add(text == TEXT_INSERT_CARD ? "INSERT CARD"
                            : text == TEXT_PLEASE_WAIT ? "PLEASE WAIT" : "TEXT " + text);
                }
                return answer(seq, module, command, STATUS_OK, null);
            case 0x0201:
                return answer(seq, module, command, STATUS_OK, openSession());
            case 0x0202:
                synchronized (this) {
                    mProtected = false;
                    mSessionKey = null;
                    mDisplay.add("WELCOME");
                }
                return answer(seq, module, command, STATUS_OK, null);
            case 0x0208:
                return answer(seq, module, command, prepareFileLoad(data), null);
            case 0x0209:
                return answer(seq, module, command, loadFile(data), null);
            default:
                return answer(seq, module, command, STATUS_NOT_ALLOWED, null);
        }
    }

    private byte[] deviceInfo(byte[] tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte tag : tags) {
            byte[] value;
            switch (tag & 0xFF) {
                case 0xC1:
                    value = mSerial.getBytes(StandardCharsets.US_ASCII);
                    break;
                case 0xC2:
                    value = new byte[]{(byte) (mFirmware >>> 24), (byte) (mFirmware >>> 16),
                            (byte) (mFirmware >>> 8), (byte) mFirmware};
                    break;
                case 0xC4:
                    value = new byte[]{(byte) mBattery};
                    break;
                case 0xC5:
                    value = mName.getBytes(StandardCharsets.US_ASCII);
                    break;
                case 0xC6:
                    value = new byte[]{0x00};      // keys are injected: not a "born" reader
                    break;
                default:
                    continue;                     // tags this reader does not have are left out
            }
            out.write(tag);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    private static byte[] echo(byte[] data) {
        if (data.length < 2) {
            return new byte[0];
        }
        int responseLength = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        byte[] echoed = Arrays.copyOfRange(data, 2, data.length);
        return Arrays.copyOf(echoed, Math.min(responseLength, echoed.length));
    }

    private int waitForCard(byte[] data) throws InterruptedException {
        int seconds = data.length >= 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : 30;
        long end = System.currentTimeMillis() + seconds * 1000L;
        synchronized (mCardLock) {
            while (mCard == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return STATUS_TIMEOUT;
                }
                mCardLock.wait(left);
            }
        }
        return STATUS_OK;
    }

    /**
     * 02 08: the header of a firmware file (version, image length, SHA-256 of the image) and its
     * HMAC-SHA256 with this reader's key; a header signed with another key is refused.
     */
    private synchronized int prepareFileLoad(byte[] data) {
        mLoadHeader = null;
        mLoad.reset();
        if (data.length != 72
                || !Arrays.equals(Arrays.copyOfRange(data, 40, 72), hmac(mKey, Arrays.copyOf(data, 40)))) {
            mLog.add("firmware signature refused");
            return STATUS_BAD_MAC;
        }
        mLoadHeader = Arrays.copyOf(data, 40);
        return STATUS_OK;
    }

    /**
     * 02 09: one block of the prepared file (encoding byte, 2-byte block length, the block). When
     * the whole image is there and its hash is the header's, the reader runs the new firmware (as
     * after a restart: no protected session).
     */
    private synchronized int loadFile(byte[] data) {
        int length = data.length < 3 ? -1 : ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        if (mLoadHeader == null || length != data.length - 3) {
            return STATUS_NOT_ALLOWED;
        }
        mLoad.write(data, 3, length);
        int size = ((mLoadHeader[4] & 0xFF) << 24) | ((mLoadHeader[5] & 0xFF) << 16)
                | ((mLoadHeader[6] & 0xFF) << 8) | (mLoadHeader[7] & 0xFF);
        if (mLoad.size() < size) {
            return STATUS_OK;
        }
        byte[] header = mLoadHeader;
        mLoadHeader = null;
        try {
            byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(mLoad.toByteArray());
            if (mLoad.size() != size || !Arrays.equals(hash, Arrays.copyOfRange(header, 8, 40))) {
                mLog.add("firmware image refused");
                return STATUS_GENERAL_ERROR;
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        mFirmware = ((header[0] & 0xFF) << 24) | ((header[1] & 0xFF) << 16) | ((header[2] & 0xFF) << 8)
                | (header[3] & 0xFF);
        mProtected = false;
        mSessionKey = null;
        mDisplay.add("FIRMWARE " + (header[0] & 0xFF) + "." + (header[1] & 0xFF) + "." + (header[2] & 0xFF)
                + "." + (header[3] & 0xFF));
        return STATUS_OK;
    }

    private synchronized byte[] openSession() {
        mSessionCounter++;
        byte[] ksn = new byte[10];
        byte[] id = hmac(mKey, mSerial.getBytes(StandardCharsets.US_ASCII));
        System.arraycopy(id, 0, ksn, 0, 7);
        ksn[7] = (byte) (mSessionCounter >> 16);
        ksn[8] = (byte) (mSessionCounter >> 8);
        ksn[9] = (byte) mSessionCounter;
        mKsn = ksn;
        mSessionKey = hmac(mKey, ksn);
        mProtected = true;
        mArqc = null;
        return ksn.clone();
    }

    private byte[] executeProtected(byte[] frame, int len, int seq) {
        int random = frame[4] & 0xFF;
        byte[] key;
        synchronized (this) {
            key = mProtected ? mSessionKey : null;
        }
        if (key == null) {
            return answer(seq, 0, 0, STATUS_NOT_ALLOWED, null);
        }
        byte[] signed = Arrays.copyOfRange(frame, 1, 5 + len);
        byte[] mac = Arrays.copyOfRange(frame, 5 + len, 9 + len);
        if (!Arrays.equals(mac, Arrays.copyOf(hmac(key, signed), 4))) {
            synchronized (this) {
                mLog.add("bad MAC");
            }
            return answer(seq, 0, 0, STATUS_BAD_MAC, null);
        }
        byte[] payload = Arrays.copyOfRange(frame, 5, 5 + len);
        int module = payload.length > 0 ? payload[0] & 0xFF : 0;
        int command = payload.length > 1 ? payload[1] & 0xFF : 0;
        byte[] data = payload.length > 2 ? Arrays.copyOfRange(payload, 2, payload.length) : new byte[0];
        synchronized (this) {
            mLog.add("P" + hex((byte) module) + hex((byte) command));
        }
        byte[] body;
        if (module == 0x10 && command == 0x01) {
            body = startEmv(data);
        } else if (module == 0x10 && command == 0x02) {
            body = completeEmv(data);
        } else {
            body = status(module, command, STATUS_NOT_ALLOWED, null);
        }
        return frame(true, seq, random, body, key);
    }

    private byte[] startEmv(byte[] data) {
        Card card;
        synchronized (mCardLock) {
            card = mCard;
        }
        if (card == null) {
            return status(0x10, 0x01, STATUS_NO_CARD, null);
        }
        if (data.length < 12) {
            return status(0x10, 0x01, STATUS_GENERAL_ERROR, null);
        }
        byte[] amount = Arrays.copyOfRange(data, 0, 6);
        byte[] currency = Arrays.copyOfRange(data, 6, 8);
        byte[] unpredictable = Arrays.copyOfRange(data, 8, 12);
        card.mAtc++;
        byte[] atc = {(byte) (card.mAtc >> 8), (byte) card.mAtc};
        byte[] arqc = Arrays.copyOf(hmac(card.mKey, concat(amount, currency, unpredictable, atc)), 8);
        synchronized (this) {
            mArqc = arqc;
            mDisplay.add("PROCESSING");
        }
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv(tlv, 0x5A, bcd(card.mPan));
        tlv(tlv, 0x5F24, bcd(card.mExpiry));
        tlv(tlv, 0x9F02, amount);
        tlv(tlv, 0x5F2A, currency);
        tlv(tlv, 0x9F37, unpredictable);
        tlv(tlv, 0x9F36, atc);
        tlv(tlv, 0x9F27, new byte[]{(byte) 0x80});
        tlv(tlv, 0x9F26, arqc);
        return status(0x10, 0x01, STATUS_OK, tlv.toByteArray());
    }

    private byte[] completeEmv(byte[] data) {
        Card card;
        synchronized (mCardLock) {
            card = mCard;
        }
        byte[] arqc;
        synchronized (this) {
            arqc = mArqc;
        }
        if (card == null) {
            return status(0x10, 0x02, STATUS_NO_CARD, null);
        }
        if (arqc == null || data.length < 2) {
            return status(0x10, 0x02, STATUS_NOT_ALLOWED, null);
        }
        String code = new String(data, 0, 2, StandardCharsets.US_ASCII);
        boolean approved = "00".equals(code);
        byte cid = approved ? (byte) 0x40 : (byte) 0x00;
        byte[] cryptogram = Arrays.copyOf(hmac(card.mKey, concat(new byte[]{cid}, arqc, data)), 8);
        synchronized (this) {
            mDisplay.add(approved ? "APPROVED" : "DECLINED");
            mArqc = null;
        }
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        tlv(tlv, 0x8A, Arrays.copyOf(data, 2));
        tlv(tlv, 0x9F27, new byte[]{cid});
        tlv(tlv, 0x9F26, cryptogram);
        return status(0x10, 0x02, STATUS_OK, tlv.toByteArray());
    }

    // ------------------------------------------------------------------ framing

    private static byte[] status(int module, int command, int status, byte[] data) {
        int n = data == null ? 0 : data.length;
        byte[] body = new byte[4 + n];
        body[0] = (byte) module;
        body[1] = (byte) command;
        body[2] = (byte) (status >> 8);
        body[3] = (byte) status;
        if (n > 0) {
            System.arraycopy(data, 0, body, 4, n);
        }
        return body;
    }

    private static byte[] answer(int seq, int module, int command, int status, byte[] data) {
        return frame(false, seq, 0, status(module, command, status, data), null);
    }

    /** A whole frame: STX, length, sequence, [random], payload, [MAC], CRC, ETX. */
    public static byte[] frame(boolean prot, int seq, int random, byte[] payload, byte[] macKey) {
        int header = prot ? 5 : 4;
        int total = header + payload.length + (prot ? 4 : 0) + 3;
        byte[] f = new byte[total];
        f[0] = 0x02;
        f[1] = (byte) ((payload.length >> 8) | (prot ? 0x80 : 0));
        f[2] = (byte) payload.length;
        f[3] = (byte) seq;
        if (prot) {
            f[4] = (byte) random;
        }
        System.arraycopy(payload, 0, f, header, payload.length);
        if (prot) {
            byte[] mac = hmac(macKey, Arrays.copyOfRange(f, 1, header + payload.length));
            System.arraycopy(mac, 0, f, header + payload.length, 4);
        }
        int crc = crc(f, 1, total - 4);
        f[total - 3] = (byte) (crc >> 8);
        f[total - 2] = (byte) crc;
        f[total - 1] = 0x03;
        return f;
    }

    private static boolean crcOk(byte[] frame) {
        int crc = crc(frame, 1, frame.length - 4);
        return frame[frame.length - 3] == (byte) (crc >> 8) && frame[frame.length - 2] == (byte) crc;
    }

    /** CRC-16/CCITT, polynomial 0x1021, start 0xFFFF. */
    public static int crc(byte[] data, int offset, int length) {
        int value = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            value ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                value = (value & 0x8000) != 0 ? (value << 1) ^ 0x1021 : value << 1;
                value &= 0xFFFF;
            }
        }
        return value;
    }

    public static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** Digits packed two a byte, padded with F. */
    static byte[] bcd(String digits) {
        String d = digits.length() % 2 == 0 ? digits : digits + "F";
        byte[] out = new byte[d.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(d.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String printable(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            if (b >= 0x20 && b < 0x7F) {
                text.append((char) b);
            }
        }
        return text.toString().trim();
    }

    private static String hex(byte b) {
        return String.format("%02X", b & 0xFF);
    }
}
