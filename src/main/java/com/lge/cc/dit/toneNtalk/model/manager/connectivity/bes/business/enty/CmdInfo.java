/*
 * Holds one outgoing command, made of a 16-bit type and an optional payload. toBytes encodes it as
 * a little-endian frame: type low byte, type high byte, length low byte, length high byte, then
 * the payload.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.enty;

import com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable.BaseInfo;

import java.nio.ByteBuffer;

public class CmdInfo extends BaseInfo {
    short cmdType;
    short dataLen;
    byte[] extData;

    public CmdInfo(short cmtype, byte[] extData) {
        if (extData != null)
            this.dataLen = (short) extData.length;
        this.extData = extData;
        this.cmdType = cmtype;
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

    public void setCmdType(short cmdType) {
        this.cmdType = cmdType;
    }

    public void setDataLen(short dataLen) {
        this.dataLen = dataLen;
    }

    public void setExtData(byte[] extData) {
        this.extData = extData;
    }

    public byte[] toBytes() {
        ByteBuffer buff = null;
        // The header length comes from extData.length, while dataLen only selects the branch. For
        // example, type 0x9006 with a 1-byte payload gives 06 90 01 00 followed by that byte.
        if (cmdType != 0 && dataLen != 0 && extData != null) {
            buff = ByteBuffer.allocate(extData.length + 4);
            buff.put((byte) (cmdType & 0XFF));
            buff.put((byte) ((cmdType >> 8) & 0XFF));
            buff.put((byte) (extData.length & 0XFF));
            buff.put((byte) ((extData.length >> 8) & 0XFF));
            buff.put(extData);

        } else if (cmdType != 0 && dataLen == 0) {
            buff = ByteBuffer.allocate(4);
            buff.put((byte) (cmdType & 0XFF));
            buff.put((byte) ((cmdType >> 8) & 0XFF));
            buff.put((byte) (dataLen & 0XFF));
            buff.put((byte) ((dataLen >> 8) & 0XFF));
        } else
            return null;
        return buff.array();
    }
}
