package com.elvator.common;

/** 只显示内容的列表项：cmdStr 为 null、cmdStrId 为 0。 */
public abstract class DetailListItem extends CmdListItem {
}
