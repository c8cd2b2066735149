// Host stand-in: P6 glasses on USB (protocol 1): 64-byte HID reports, app interface 1 (OUT 0x02 / IN 0x82), boot interface 0 (OUT 0x01 / IN 0x81).
package com.zenvivik.host.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * App mode answers SN (17, 16) and versions (1, 22, 99; the OSD version little-endian when the
 * model name starts with "N6", else big-endian), jumps to boot on 68 (no reply, re-enumerates),
 * runs the DP update on 12 (0x0306 notifications; it installs the DP version the MCU image names,
 * if it names one) and takes
 * the OSD image (0x60, numbered 0x61 chunks of 44 bytes, 0x62, then the 0x0310 result). Boot mode
 * takes the MCU image (0x3F with its first 24 bytes, 0x40 chunks, 0x41) and jumps to app on 66
 * (reply, then re-enumerates). New versions come from the images' leading lines ("MCU P6.1.0.5",
 * "DP 1.2.0", "OSD 5").
 */
public class P6Glasses extends UsbGlasses {
    public volatile String psn = "SN6P24110042";
    public volatile String bsn = "BSN6P0042";
    public volatile String mcuVersion = "P6.1.0.3";
    public volatile String dpVersion = "1.1.0";
    public volatile int osdVersion = 4;
    private volatile byte[] mMcuImage = "MCU P6.1.0.3\nDP 1.1.0\n".getBytes(StandardCharsets.US_ASCII);
    private volatile byte[] mOsdImage;
    private ByteArrayOutputStream mMcuIn;
    private ByteArrayOutputStream mOsdIn;
    private int mOsdChunk;

    public P6Glasses(String name, int bootPid, int appPid) {
        super(name, bootPid, appPid, false);
    }

    public byte[] mcuImage() {
        return mMcuImage;
    }

    public byte[] osdImage() {
        return mOsdImage;
    }

    @Override
    protected UsbInterface[] interfaces(boolean boot) {
        return new UsbInterface[]{boot
                ? usbInterface(0, UsbConstants.USB_CLASS_HID, UsbConstants.USB_ENDPOINT_XFER_INT, 0x01, 0x81)
                : usbInterface(1, UsbConstants.USB_CLASS_HID, UsbConstants.USB_ENDPOINT_XFER_INT, 0x02, 0x82)};
    }

    @Override
    protected synchronized boolean onWrite(int endpoint, byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (endpoint != (mBoot ? 0x01 : 0x02) || data.length != 64 || in.getShort() != (short) 0x5AA5) {
            return false;
        }
        short msgId = in.getShort();
        in.get();
        int len = in.get() & 0xFF;
        int checksum = in.getShort() & 0xFFFF;
        if (len > 56 || (sum(data, 8, 8 + len) & 0xFFFF) != checksum) {
            answer(msgId, 2, null);
            return true;
        }
        byte[] payload = Arrays.copyOfRange(data, 8, 8 + len);
        if (refused(msgId)) {
            answer(msgId, 1, null);
            return true;
        }
        if (mBoot) {
            onBootFrame(msgId, payload);
        } else {
            onAppFrame(msgId, payload);
        }
        return true;
    }

    private void onAppFrame(short msgId, byte[] payload) {
        switch (msgId) {
            case 17:
                answer(msgId, 0, P6SGlasses.ascii(psn));
                break;
            case 16:
                answer(msgId, 0, P6SGlasses.ascii(bsn));
                break;
            case 1:
                answer(msgId, 0, P6SGlasses.ascii(mcuVersion));
                break;
            case 22:
                answer(msgId, 0, P6SGlasses.ascii(dpVersion));
                break;
            case 99:
                answer(msgId, 0, ByteBuffer.allocate(2)
                        .order(name().startsWith("N6") ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN)
                        .putShort((short) osdVersion).array());
                break;
            case 68:
                reenumerate(true);
                break;
            case 12: {
                // The DP firmware travels inside the MCU image; the MCU flashes it and reports.
                String dp = header(mMcuImage, "DP");
                answer((short) 0x0306, 0, new byte[]{2, 30});
                answer((short) 0x0306, 0, new byte[]{2, 70});
                if (dp != null) {
                    dpVersion = dp;
                }
                answer((short) 0x0306, 0, new byte[]{3, 100});
                break;
            }
            case 0x60:
                mOsdIn = new ByteArrayOutputStream();
                mOsdChunk = 0;
                answer(msgId, 0, null);
                break;
            case 0x61: {
                int id = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getShort();
                boolean ok = mOsdIn != null && payload.length == 46 && id == mOsdChunk + 1;
                if (ok) {
                    mOsdChunk = id;
                    mOsdIn.write(payload, 2, 44);
                }
                answer(msgId, ok ? 0 : 3, null);
                break;
            }
            case 0x62: {
                boolean ok = mOsdIn != null && mOsdChunk > 0;
                answer(msgId, ok ? 0 : 4, null);
                if (ok) {
                    mOsdImage = mOsdIn.toByteArray();
                    String osd = header(mOsdImage, "OSD");
                    if (osd != null) {
                        osdVersion = Integer.parseInt(osd);
                    }
                    answer((short) 0x0310, 0, new byte[]{(byte) (osd != null ? 3 : 1)});
                }
                mOsdIn = null;
                break;
            }
            default:
                answer(msgId, 6, null);
        }
    }

    private void onBootFrame(short msgId, byte[] payload) {
        switch (msgId) {
            case 0x3F:
                mMcuIn = new ByteArrayOutputStream();
                mMcuIn.write(payload, 0, payload.length);
                answer(msgId, payload.length == 24 ? 0 : 3, null);
                break;
            case 0x40:
                boolean ok = mMcuIn != null && payload.length > 0;
                if (ok) {
                    mMcuIn.write(payload, 0, payload.length);
                }
                answer(msgId, ok ? 0 : 3, null);
                break;
            case 0x41: {
                byte[] image = mMcuIn == null ? null : mMcuIn.toByteArray();
                String version = image == null ? null : header(image, "MCU");
                if (version != null) {
                    mMcuImage = image;
                    mcuVersion = version;
                }
                mMcuIn = null;
                answer(msgId, version != null ? 0 : 4, null);
                break;
            }
            case 66:
                answer(msgId, 0, null);
                reenumerate(false);
                break;
            default:
                answer(msgId, 6, null);
        }
    }

    private void answer(short msgId, int status, byte[] payload) {
        int len = payload == null ? 0 : payload.length;
        ByteBuffer out = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0x5AA5).putShort(msgId).put((byte) status).put((byte) len)
                .putShort((short) (payload == null ? 0 : sum(payload, 0, len)));
        if (payload != null) {
            out.put(payload);
        }
        reply(mBoot ? 0x81 : 0x82, out.array());
    }
}
