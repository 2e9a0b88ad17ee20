/*
 * Wraps a serialized bullet-comment request in a two-layer unified protocol frame and unwraps the
 * server's reply. To encode, ProtocolPackage.buildPostData produces the payload,
 * prependFixedHeader adds a 17-byte inner frame, and encodeUnifiedRequest adds an 89-byte outer
 * header and a one-byte end marker. A 100-byte payload therefore becomes 207 bytes.
 * decodeUnifiedResponse walks the reply's outer header, skips its variable point lists and the
 * 16-byte inner header, and returns the bytes before the two end markers. Multi-byte fields are
 * big-endian, the default for DataOutputStream and ByteBuffer.
 */
package com.tencent.qqlive.mediaplayer.bullet.protocol;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.RequestCommand;
import com.tencent.qqlive.mediaplayer.bullet.utils;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class UnifiedProtocolUtils {
    private static final int CMD = 0xFF01;
    public static final int APPID = 1000005;

    private static final byte MAGIC = (byte)0x13;// 魔法字 

    private static final byte ETX = 0x3; // 结束符

    private static final byte FIXED_MAGIC = (byte)0x26;// 固定头的魔法字

    private static final byte FIXED_ETX = (byte)0x28;// 固定头对应的结束符

    private static final byte VER = 1;
    private static final byte PLATFORM_APHONE = 1;

    private static final int QMF_APPID = 10012;

    // header flag
    private static final int FLAG_NOSERVICE        = 0x80000000;// 强制不要service
    private static final int FLAG_PING             = 0x00000100;// ping包
    private static final int FLAG_NEW_PROTOCOL     = 0x00000200;// 新协议
    private static final int FLAG_UPCOMPRESS       = 0x00000001;// 上传压缩
    private static final int FLAG_DOWNCOMPRESS     = 0x00000002;// 下载压缩
    private static final int FLAG_ALGORITHM_SNAPPY = 0x00000004;// 压缩算法
    private static final int FLAG_ALGORITHM_ZLIB   = 0x00000008;// 压缩算法

    /**
     * Returns the logged-in QQ number as a long. It returns 0 when the string is empty, holds
     * non-digits, or overflows a long. Example: "12345" gives 12345.
     */
    private static long getLoginQQUin() {
        String strUin = TencentVideo.getQQ();
        long uin = 0; // 默认用uin=0,表示没有登录
        if (!TextUtils.isEmpty(strUin) && TextUtils.isDigitsOnly(strUin)) {
            try {
                uin = Long.parseLong(strUin);
            } catch (NumberFormatException e) {
                // just ignore wrong format
            }
        }
        return uin;
    }

    /**
     * 从原始的业务请求构建一个可发送的统一协议请求
     * @param request 原始的业务协议请求
     * @return 可直接发送的统一协议请求,null表示失败
     */
    public static byte[] encodeUnifiedRequest(RequestCommand request, long requestId) {
        byte[] result = null;
        // encode action proto
        byte[] bData = ProtocolPackage.buildPostData(request);
        if (bData != null) {
            bData = prependFixedHeader(bData);
            ByteArrayOutputStream bout = new ByteArrayOutputStream(bData.length + 50);
            DataOutputStream doout = new DataOutputStream(bout);
            try {
                doout.writeByte(MAGIC); // magic
                // Placeholder for the total frame length, patched after the whole frame is built
                // because the total includes the payload.
                doout.writeInt(0); // len

                doout.writeShort(VER); // version
                doout.writeShort(CMD); // uncompress cmdid

                // This slot carries the business command id from the request head.
                // decodeUnifiedResponse reads the same slot back as a sequence and ignores it.
                doout.writeShort(request.head.cmdId);

                doout.writeShort(0); // result

                doout.writeLong(requestId); // request id
                doout.writeInt(FLAG_NEW_PROTOCOL); // flag,目前不要用压缩

                doout.writeInt(QMF_APPID); // appid

                long uin = getLoginQQUin();
                doout.writeLong(uin); // uin
                // The guid is cut or zero-padded to exactly 32 bytes, and the six host-type bytes
                // below are all zeros.
                writeStringBytes(doout, request.head.guid, 32); // guid
                doout.writeByte(PLATFORM_APHONE); // platform:客户端使用了A-phone
                doout.writeInt(utils.getAppVersionCode());// sdk_ver:使用app的版本号

                writeStringBytes(doout, null, 6); // mbhosttype
                doout.writeByte(0); // ModId
                doout.writeShort(0); // sInterfaceId
                doout.writeShort(0); // flag

                // Length of the inner frame only (payload plus its 17 fixed bytes), not of the
                // outer header.
                doout.writeInt(bData.length); // len
                doout.write(bData);
                doout.writeByte(ETX); // end
                doout.close();

                byte[] tmp = bout.toByteArray();

                // 计算总长度,并放入header
                ByteBuffer bbuffer = ByteBuffer.wrap(tmp);
                // The absolute putInt overwrites the four zero bytes at offset 1 without moving
                // the position. tmp.length counts everything, including the trailing ETX.
                bbuffer.putInt(1, tmp.length);// 长度在offset==1的位置,占四个byte
                result = bbuffer.array();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes exactly len bytes: the UTF-8 bytes of value, truncated or padded with zeros. Example:
     * "abc" with len 6 writes 61 62 63 00 00 00. A null value writes len zeros, and a len of zero
     * or less writes nothing.
     */
    private static void writeStringBytes(OutputStream bout, String value, int len) throws IOException {
        if (len <= 0) {
            return;
        }
        byte[] bvalue = null;
        int valueLen = 0;
        if (value != null) {
            bvalue = value.getBytes("UTF-8");
            valueLen = bvalue.length;
        }
        if (valueLen >= len) {
            // just use len
            bout.write(bvalue, 0, len);
        } else {
            if (valueLen > 0) {
                bout.write(bvalue, 0, valueLen);
            }
            for (int i = valueLen; i < len; i++) {
                // 用\0补齐
                bout.write(0);
            }
        }
    }

    /**
     * 给已序列化的动作协议包添加17字节的固定头和结束符
     */
    private static byte[] prependFixedHeader(byte[] bData) {
        // The 17 extra bytes are 16 header bytes (magic, 4-byte size, protocol id, 10 reserved)
        // plus the closing byte. Example: 100 payload bytes give allsize 117, which is stored in
        // the size field.
        int allsize = bData.length + 17;

        // 追加header
        ByteBuffer bb = ByteBuffer.allocate(allsize);
        bb.put(FIXED_MAGIC);// magic
        bb.putInt(allsize);// total size
        bb.put((byte)0x1);// protoid
        // The reserved bytes stay zero because allocate zero-fills the buffer.
        bb.position(bb.position() + 10);// 保留的10个字节
        bb.put(bData);

        bb.put(FIXED_ETX);// end

        return bb.array();
    }

    /**
     * 解析出统一协议回推的原始协议数据
     * @param unifiedResp 统一协议请求收到的回应数据
     * @param outRetVal 回应结果的retVal,在输入参数中返回
     * @return 回推的原始协议数据. 结果失败时返回值为null; retVal非0时写入outRetVal[0]
     */
    public static byte[] decodeUnifiedResponse(byte[] unifiedResp, int[] outRetVal) {

        if (unifiedResp == null || unifiedResp.length == 0) {
            return null;
        }

        // decode 统一协议
        ByteBuffer dis = ByteBuffer.wrap(unifiedResp);

        // 判定MAGIC
        byte b1 = dis.get();
        if (b1 != MAGIC) {
            return null;
        }

        // 判定长度
        int len1 = dis.getInt();
        // The declared length must equal the received array exactly, so a partial or joined buffer
        // is rejected.
        if (len1 != unifiedResp.length) {
            return null;
        }

        // VER
        dis.getShort();

        // 判定CMD
        int cmd = dis.getShort() & 0xFFFF;
        if (cmd != CMD) {
            return null;
        }

        // sequence
        dis.getShort();

        // 判定返回值
        int retVal = dis.getShort() & 0xFFFF;

        // A non-zero result goes back through outRetVal[0], so callers must pass an array with at
        // least one slot. The return value is still null.
        if (retVal != 0) {
            outRetVal[0] = retVal;
            return null;
        }

        // uint64_t llRequestId;
        dis.getLong();
        // uint32_t dwFlag;
        dis.getInt();

        int appid = dis.getInt();
        if (appid != QMF_APPID) {
            return null;
        }

        // uint64_t ddwUin;
        dis.getLong();

        // char szGuid[GUID_LEN];
        dis.position(dis.position() + 32);

        // uint8_t bPlatform;
        dis.get();

        // 跳过10个字节
        dis.position(dis.position() + 10);
        // uint8_t bAgentType;
        dis.get();

        // uint16_t wESucPointNum;
        int wESucPointNum = dis.getShort() & 0xFFFF;
        // Each point list is a 16-bit byte count followed by that many bytes, which are skipped
        // unread.
        dis.position(dis.position() + wESucPointNum);

        // uint16_t wEFailPointNum;
        int wEFailPointNum = dis.getShort() & 0xFFFF;
        dis.position(dis.position() + wEFailPointNum);

        // uint32_t dwLen;
        dis.getInt();

        // 数据前面还有16字节的固定头
        int startPosition = dis.position() + 16;

        byte fixETX = dis.get(unifiedResp.length - 2);
        if (fixETX != FIXED_ETX) {
            return null;
        }

        byte byETX = dis.get(unifiedResp.length - 1);
        if (byETX != ETX) {
            return null;
        }

        // 去掉末尾的FIXED_ETX和ETX
        int count = unifiedResp.length - startPosition - 2;

        byte[] byData = null;
        if (count > 0) {
            byData = new byte[count];
            System.arraycopy(unifiedResp, startPosition, byData, 0, count);
        } else {
            return null;
        }

        return byData;
    }
}
