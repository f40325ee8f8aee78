// Stand-in for the outside Baidu statistics SDK, written from this project's callers only.
package com.baidu.mobstat;

/** When the statistics log is sent. */
public enum SendStrategyEnum {
	APP_START
}
