package com.zalrezo.ad.mode;

public enum AdRecardType {
	None(-1), 

	Scan(0),

	Click(1),

	DownLoad(2),

	InstallSuccess(3);

	private int value;

	private AdRecardType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static AdRecardType matchValue(int action) {
		for (AdRecardType value : AdRecardType.values()) {
			if (action == value.getValue()) {
				return value;
			}
		}
		return None;
	}

}
