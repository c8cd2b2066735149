// Host stand-in: P6S glasses on USB (protocol 2): P6S frames on bulk OUT 0x06 / IN 0x87, FA55 MCU frames on OUT 0x04 / IN 0x85.
package com.zenvivik.host.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Answers SN (17, 16) and version (1, 22, 99) requests from its state; takes the MCU image in
 * 256-byte FA55 writes (a short write ends it), stores it at 0x4000 for the read-back, and the DP
 * (0x1002-0x1004, the end carrying the low byte of the image's byte sum) and OSD (0x1005-0x1007,
 * the end carrying the version) images in 32-byte blocks whose addresses must follow on. The new
 * MCU and DP versions come from the images' first line ("MCU P6S.2.0.3", "DP 2.1.0"). A device
 * started in boot mode has no app firmware (version read empty) and comes back in app mode on the
 * replug after an MCU image.
 */
public class P6SGlasses extends UsbGlasses {
    private static final int MCU_BASE = 0x4000;

    public volatile String psn = "SN6S24120017";
    public volatile String bsn = "BSN6S0017";
    public volatile String mcuVersion = "P6S.2.0.1";
    public volatile String dpVersion = "2.0.9";
    public volatile int osdVersion = 6;
    private volatile byte[] mMcuImage;
    private volatile byte[] mDpImage;
    private volatile byte[] mOsdImage;
    private volatile ByteArrayOutputStream mMcuIn;
    private ByteArrayOutputStream mDpIn;
    private ByteArrayOutputStream mOsdIn;

    public P6SGlasses(boolean boot) {
        super("P6S", 4144, 4145, boot);
        mMcuImage = boot ? null : "MCU P6S.2.0.1\n".getBytes(StandardCharsets.US_ASCII);
    }

    public byte[] mcuImage() {
        return mMcuImage;
    }

    public byte[] dpImage() {
        return mDpImage;
    }

    public byte[] osdImage() {
        return mOsdImage;
    }

    /** True while an MCU image is being written. */
    public boolean flashing() {
        return mMcuIn != null;
    }

    @Override
    public void replug() {
        unplug();
        mBoot = mMcuImage == null;
        plugIn();
    }

    @Override
    protected UsbInterface[] interfaces(boolean boot) {
        return new UsbInterface[]{usbInterface(0, UsbConstants.USB_CLASS_VENDOR_SPEC,
                UsbConstants.USB_ENDPOINT_XFER_BULK, 0x06, 0x87, 0x04, 0x85)};
    }

    @Override
    protected synchronized boolean onWrite(int endpoint, byte[] data) {
        if (endpoint == 0x06) {
            return onFrame(data);
        } else if (endpoint == 0x04) {
            return onMcuFrame(data);
        }
        return false;
    }

    private boolean onFrame(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 9 || in.getShort() != (short) 0xA55A) {
            return false;
        }
        short msgId = in.getShort();
        in.get();
        int len = in.getShort() & 0xFFFF;
        int checksum = in.getShort() & 0xFFFF;
        if (9 + len > data.length || (sum(data, 9, 9 + len) & 0xFFFF) != checksum) {
            answer(msgId, 2, null);
            return true;
        }
        byte[] payload = Arrays.copyOfRange(data, 9, 9 + len);
        if (refused(msgId)) {
            answer(msgId, 1, null);
            return true;
        }
        ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        switch (msgId) {
            case 17:
                answer(msgId, 0, ascii(psn));
                break;
            case 16:
                answer(msgId, 0, ascii(bsn));
                break;
            case 1:
                answer(msgId, 0, mBoot ? null : ascii(mcuVersion));
                break;
            case 22:
                answer(msgId, 0, ascii(dpVersion));
                break;
            case 99:
                answer(msgId, 0, ByteBuffer.allocate(2).putShort((short) osdVersion).array());
                break;
            case 0x1002:
                mDpIn = new ByteArrayOutputStream();
                answer(msgId, mBoot ? 5 : 0, null);
                break;
            case 0x1003:
            case 0x1006: {
                ByteArrayOutputStream image = msgId == 0x1003 ? mDpIn : mOsdIn;
                int address = p.getInt();
                int length = p.getInt();
                boolean ok = image != null && address == image.size() && length == p.remaining() && length <= 32;
                if (ok) {
                    image.write(payload, 8, length);
                }
                answer(msgId, ok ? 0 : 3, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(address).array());
                break;
            }
            case 0x1004: {
                byte[] image = mDpIn == null ? new byte[0] : mDpIn.toByteArray();
                boolean ok = image.length > 0 && payload.length == 1 && (sum(image, 0, image.length) & 0xFF) == (payload[0] & 0xFF);
                if (ok) {
                    mDpImage = image;
                    dpVersion = String.valueOf(header(image, "DP"));
                }
                mDpIn = null;
                answer(msgId, ok ? 0 : 4, null);
                break;
            }
            case 0x1005:
                mOsdIn = new ByteArrayOutputStream();
                answer(msgId, mBoot ? 5 : 0, null);
                break;
            case 0x1007: {
                boolean ok = mOsdIn != null && mOsdIn.size() > 0 && payload.length == 2;
                if (ok) {
                    mOsdImage = mOsdIn.toByteArray();
                    osdVersion = ByteBuffer.wrap(payload).getShort();
                }
                mOsdIn = null;
                answer(msgId, ok ? 0 : 4, null);
                break;
            }
            default:
                answer(msgId, 6, null);
        }
        return true;
    }

    private void answer(short msgId, int status, byte[] payload) {
        int len = payload == null ? 0 : payload.length;
        ByteBuffer out = ByteBuffer.allocate(9 + len).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0xA55A).putShort(msgId).put((byte) status)
                .putShort((short) len).putShort((short) (payload == null ? 0 : sum(payload, 0, len)));
        if (payload != null) {
            out.put(payload);
        }
        reply(0x87, out.array());
    }

    private boolean onMcuFrame(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        if (data.length < 5 || in.getShort() != (short) 0xFA55) {
            return false;
        }
        byte cmd = in.get();
        int len = in.getShort() & 0xFFFF;
        if (5 + len != data.length || refused(cmd & 0xFF)) {
            answerMcu(cmd, 1, null);
            return true;
        }
        switch (cmd) {
            case (byte) 0xE6:
                mMcuIn = new ByteArrayOutputStream();
                answerMcu(cmd, 0, null);
                break;
            case (byte) 0xE7:
                if (mMcuIn == null || len > 256) {
                    answerMcu(cmd, 2, null);
                    break;
                }
                mMcuIn.write(data, 5, len);
                // Programming a flash page takes a while.
                pause(100);
                if (len < 256) {
                    // A short (or empty) write ends the image: it becomes the app firmware.
                    mMcuImage = mMcuIn.toByteArray();
                    mcuVersion = String.valueOf(header(mMcuImage, "MCU"));
                    mMcuIn = null;
                }
                answerMcu(cmd, 0, null);
                break;
            case (byte) 0xE8: {
                int offset = in.getInt() - MCU_BASE;
                int length = in.getShort() & 0xFFFF;
                byte[] image = mMcuImage;
                if (image == null || offset < 0 || offset + length > image.length) {
                    answerMcu(cmd, 3, null);
                } else {
                    answerMcu(cmd, 0, Arrays.copyOfRange(image, offset, offset + length));
                }
                break;
            }
            default:
                answerMcu(cmd, 4, null);
        }
        return true;
    }

    private void answerMcu(byte cmd, int status, byte[] data) {
        int len = data == null ? 0 : data.length;
        ByteBuffer out = ByteBuffer.allocate(6 + len).putShort((short) 0xFA55).put(cmd)
                .put((byte) status).putShort((short) len);
        if (data != null) {
            out.put(data);
        }
        reply(0x85, out.array());
    }

    static byte[] ascii(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.US_ASCII);
    }
}
