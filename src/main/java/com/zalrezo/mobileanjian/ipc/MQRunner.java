package com.zalrezo.mobileanjian.ipc;

public final class MQRunner {

	public enum State{
		NONE, // 没有runner
		STARTING,
		READY, // runner已连接，空闲
		RUNNING // 脚本运行中
	}

	public enum RootState{
		ASKING,
		OBTAINED,
		REFUSED
	}

	private static final MQRunner mInstance = new MQRunner();
	/**
	 * volatile so other threads see updates without locking; setState is a plain write, not
	 * compare-and-set.
	 */
	private volatile State mState = State.NONE;
	/**
	 * null until root has been asked for.
	 */
	private volatile RootState mRootState = null;

	public static MQRunner getInstance(){
		return mInstance;
	}

	public State getState(){
		return mState;
	}

	public void setState(State state){
		mState = state;
	}

	public RootState getRootState(){
		return mRootState;
	}

	public void setRootState(RootState rootState){
		mRootState = rootState;
	}
}
