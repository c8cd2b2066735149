// Host stand-in: R6 glasses on USB (protocol 3): R6Proto frames on interrupt OUT 0x04 / IN 0x85 of HID interface 0, in both modes.
package com.zenvivik.host.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Answers REQ with RSP and CMD with ACK, a status byte first (0 success). App mode reads PSN, BSN
 * and the version and enters boot on the magic value (no reply, re-enumerates). Boot mode takes the
 * metadata ("R6FW", image size and CRC32 little-endian, version) in numbered segments, reports
 * ready once it is whole, takes the image in numbered segments, checks its size and CRC32 against
 * the metadata for the download status, reports updating then done (installing the metadata's
 * version), and resets into app mode on the reset command. A refused status poll answers its
 * failure value (not ready, integrity failed, update failed).
 */
public class R6Glasses extends UsbGlasses {
    private static final int MAGIC = 0xEF495637;

    public volatile String psn = "SNR624100123";
    public volatile String bsn = "BSNR60123";
    public volatile String version = "01.3.0.2";
    private volatile byte[] mImage;
    private byte[] mInfo;
    private int mInfoSegment;
    private ByteArrayOutputStream mImageIn;
    private int mImageSize;
    private int mImageSegment;
    private int mUpdatePolls;

    public R6Glasses() {
        super("R6", 4160, 4161, false);
    }

    public byte[] image() {
        return mImage;
    }

    @Override
    protected UsbInterface[] interfaces(boolean boot) {
        return new UsbInterface[]{usbInterface(0, UsbConstants.USB_CLASS_HID,
                UsbConstants.USB_ENDPOINT_XFER_INT, 0x04, 0x85)};
    }

    @Override
    protected synchronized boolean onWrite(int endpoint, byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (endpoint != 0x04 || data.length != 64 || in.get() != 0x10) {
            return false;
        }
        byte seq = in.get();
        short msgId = in.getShort();
        int len = in.getShort() & 0xFFFF;
        int checksum = in.getShort() & 0xFFFF;
        int type = (msgId >> 12) & 0xF;
        int function = msgId & 0xFFF;
        if (len > 56 || (sum(data, 8, 8 + len) & 0xFFFF) != checksum) {
            answer(seq, type, function, 2, null);
            return true;
        }
        ByteBuffer p = ByteBuffer.wrap(Arrays.copyOfRange(data, 8, 8 + len)).order(ByteOrder.LITTLE_ENDIAN);
        boolean refused = refused(msgId);
        if (refused && function != 0x014 && function != 0x017 && function != 0x018) {
            answer(seq, type, function, 1, null);
            return true;
        }
        switch (function) {
            case 0x005:
                answer(seq, type, function, 0, P6SGlasses.ascii(psn));
                break;
            case 0x002:
                answer(seq, type, function, 0, P6SGlasses.ascii(bsn));
                break;
            case 0x003:
                answer(seq, type, function, 0, P6SGlasses.ascii(version));
                break;
            case 0x010:
                if (!mBoot && len == 4 && p.getInt() == MAGIC) {
                    reenumerate(true);
                }
                break;
            case 0x006:
                reenumerate(false);
                break;
            case 0x011:
                answer(seq, type, function, 0, new byte[]{(byte) (mBoot ? 1 : 0)});
                break;
            case 0x012: {
                int segments = p.getInt();
                int size = p.getInt();
                boolean ok = mBoot && size > 12 && segments == (size + 51) / 52;
                mInfo = ok ? new byte[size] : null;
                mInfoSegment = 0;
                answer(seq, type, function, ok ? 0 : 3, null);
                break;
            }
            case 0x013: {
                int offset = p.getInt() * 52;
                boolean ok = mInfo != null && offset == mInfoSegment * 52 && offset + p.remaining() <= mInfo.length;
                if (ok) {
                    p.get(mInfo, offset, p.remaining());
                    mInfoSegment++;
                }
                answer(seq, type, function, ok ? 0 : 3, null);
                break;
            }
            case 0x014: {
                boolean ready = !refused && mInfo != null && mInfoSegment * 52 >= mInfo.length
                        && new String(mInfo, 0, 4, StandardCharsets.US_ASCII).equals("R6FW");
                answer(seq, type, function, 0, new byte[]{(byte) (ready ? 1 : 0)});
                break;
            }
            case 0x015: {
                int segments = p.getInt();
                int size = p.getInt();
                boolean ok = mInfo != null && size == info().getInt(4) && segments == (size + 51) / 52;
                mImageIn = ok ? new ByteArrayOutputStream() : null;
                mImageSize = size;
                mImageSegment = 0;
                answer(seq, type, function, ok ? 0 : 3, null);
                break;
            }
            case 0x016: {
                int segment = p.getInt();
                boolean ok = mImageIn != null && segment == mImageSegment && p.remaining() <= 52;
                if (ok) {
                    mImageIn.write(p.array(), p.position(), p.remaining());
                    mImageSegment++;
                }
                answer(seq, type, function, ok ? 0 : 3, null);
                break;
            }
            case 0x017: {
                byte[] image = mImageIn == null ? new byte[0] : mImageIn.toByteArray();
                CRC32 crc = new CRC32();
                crc.update(image);
                boolean ok = !refused && mInfo != null && image.length == mImageSize
                        && (int) crc.getValue() == info().getInt(8);
                if (ok) {
                    mImage = image;
                }
                mUpdatePolls = 0;
                answer(seq, type, function, 0, new byte[]{(byte) (ok ? 0 : 2)});
                break;
            }
            case 0x018: {
                // The first poll finds the update running, the next one done.
                boolean done = mImage != null && ++mUpdatePolls > 1;
                if (done && !refused) {
                    version = new String(mInfo, 12, mInfo.length - 12, StandardCharsets.US_ASCII);
                }
                byte status = (byte) (refused ? 2 : done ? 1 : 0);
                answer(seq, type, function, 0, new byte[]{status, (byte) (done ? 100 : 50)});
                break;
            }
            default:
                answer(seq, type, function, 6, null);
        }
        return true;
    }

    private ByteBuffer info() {
        return ByteBuffer.wrap(mInfo).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** REQ (3) gets RSP (5), CMD (0) gets ACK (2); the payload starts with the status byte. */
    private void answer(byte seq, int type, int function, int status, byte[] data) {
        int len = 1 + (data == null ? 0 : data.length);
        byte[] payload = new byte[len];
        payload[0] = (byte) status;
        if (data != null) {
            System.arraycopy(data, 0, payload, 1, data.length);
        }
        int reply = type == 3 ? 5 : 2;
        reply(0x85, ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x10).put(seq).putShort((short) (function | reply << 12))
                .putShort((short) len).putShort((short) sum(payload, 0, len)).put(payload).array());
    }
}
