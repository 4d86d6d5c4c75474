package com.zalrezo.mobileanjian.ipc.proto;

public class IpcMsg extends ProtoBufDataWraper{
	private Ipc.IpcPkg ipcPack = null;
	
	public IpcMsg(Ipc.IpcPkg pkg){
		this.ipcPack = pkg;
	}
	@Override
	public byte[] getProBufData() {
		return (ipcPack == null) ? null :  ipcPack.toByteArray();
	}

}
