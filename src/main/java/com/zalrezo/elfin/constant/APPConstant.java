package com.zalrezo.elfin.constant;

/** 应用常量 */
public interface APPConstant {
}
