package com.zalrezo.mobileanjian.ipc.proto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** 一帧: 4字节长度 + protobuf数据 */
public abstract class ProtoBufDataWraper {

	public abstract byte[] getProBufData();

	/**
	 * The length is a big-endian 4-byte int. For example, 5 bytes of data go out as 00 00 00 05
	 * followed by the data, 9 bytes in all.
	 */
	public void writeTo(OutputStream out) throws IOException{
		byte[] data = getProBufData();
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(data.length);
		dos.write(data);
		dos.flush();
	}

	/** 读一帧，流结束返回null */
	public static byte[] readFrom(InputStream in) throws IOException{
		DataInputStream dis = new DataInputStream(in);
		int len;
		try{
			len = dis.readInt();
		}catch(EOFException e){
			return null;
		}
		byte[] data = new byte[len];
		dis.readFully(data);
		return data;
	}
}
