package com.ixnoria.firmware.framework.base;

/**
 * 基础的实体类 可用于T约束
 */
public class BaseEntity {
}
