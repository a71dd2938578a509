/*
 * Builds the reply frame for a received command as little-endian 16-bit fields. A header carries
 * OP_TOTA_RESPONSE_TO_CMD and a body length, and the body holds the answered command type, a
 * result code and a length-prefixed payload. Each toBytes call recomputes totalLen and dataLen
 * from extData, overwriting anything set through their setters.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.enty;

import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.BaseInfo;
import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.constant.Constants;

import java.nio.ByteBuffer;

public class ResponeReqInfo extends BaseInfo {
    short cmdType = (short) Constants.OP_TOTA_RESPONSE_TO_CMD;// command type OP_TOTA_RESPONSE_TO_CMD
    short totalLen;// command data length (Response to the command) + 2 + 2
    short responeCmdType; // command type response to
    short handleResult; // command processing result
    short dataLen = 0;//Response to the command data.length
    byte[] extData;
    public ResponeReqInfo(short responeCmdType, short responeResult) {
        this.responeCmdType = responeCmdType;
        this.handleResult = responeResult;
    }

    public short getCmdType() {
        return cmdType;
    }

    public short getDataLen() {
        return dataLen;
    }

    public byte[] getExtData() {
        return extData;
    }

    public short getHandleResult() {
        return handleResult;
    }

    public short getResponeCmdType() {
        return responeCmdType;
    }

    public short getTotalLen() {
        return totalLen;
    }

    public void setCmdType(short cmdType) {
        this.cmdType = cmdType;
    }

    public void setDataLen(short dataLen) {
        this.dataLen = dataLen;

    }

    public void setExtData(byte[] extData) {
        this.extData = extData;
    }

    public void setHandleResult(short handleResult) {
        this.handleResult = handleResult;
    }

    public void setResponeCmdType(short responeCmdType) {
        this.responeCmdType = responeCmdType;
    }

    public void setTotalLen(short totalLen) {
        this.totalLen = totalLen;
    }

    public byte[] toBytes() {
        totalLen = 2 + 2;//responeCmdType + handleResult
        if (extData != null && extData.length > 0) {
            // With a payload, totalLen is 4, plus 2 for the length field, plus the payload length.
            // For example, 3 payload bytes give totalLen 9 and a 13-byte frame.
            totalLen += extData.length + 2;// responed comand type data length
            dataLen = (short) extData.length;//res data length
        } else {
            // Without a payload the body is still 6 bytes because a zero length field is written,
            // giving a 10-byte frame.
            totalLen = 2 + 2 + 2;//responeCmdType + handleResult + 2//res type
            dataLen = 0;
        }

        // A zero responeCmdType returns null, even though totalLen and dataLen have already been
        // updated.
        if (responeCmdType != 0) {
            int size = 4 + totalLen;
            ByteBuffer buff = ByteBuffer.allocate(size);
            // cmdType defaults to OP_TOTA_RESPONSE_TO_CMD, so the frame starts 00 90.
            buff.put((byte) (cmdType & 0XFF));
            buff.put((byte) ((cmdType >> 8) & 0XFF));
            buff.put((byte) (totalLen & 0XFF));//Data length Lsb
            buff.put((byte) ((totalLen >> 8) & 0XFF));//Data length Msb
            buff.put((byte) (responeCmdType & 0XFF));
            buff.put((byte) ((responeCmdType >> 8) & 0XFF));
            buff.put((byte) (handleResult & 0XFF));
            buff.put((byte) ((handleResult >> 8) & 0XFF));
            if (extData != null && extData.length > 0) {
                buff.put((byte) (dataLen & 0XFF));
                buff.put((byte) ((dataLen >> 8) & 0XFF));
                buff.put(extData);
            } else {
                buff.put((byte) 0);
                buff.put((byte) 0);
            }
            return buff.array();
        }

        return null;
    }

}
