/*
 * Command entry for lists: getItem shows cmdStr and getDescription shows cmdDes, which the
 * two-argument constructor leaves null. No constructor sets detailedIntro, so it is assigned
 * directly.
 */
package com.elvator.common;

/**
 * 命令列表项：cmdStrId 为命令编号（多为字符串资源 id），cmdStr 为标题，cmdDes 为说明。
 */
public class CmdListItem extends ListItem {
	public int cmdStrId;
	public String cmdStr;
	public String cmdDes;
	public String detailedIntro;

	public CmdListItem() {
	}

	public CmdListItem(int cmdStrId, String cmdStr) {
		this(cmdStrId, cmdStr, null);
	}

	public CmdListItem(int cmdStrId, String cmdStr, String cmdDes) {
		this.cmdStrId = cmdStrId;
		this.cmdStr = cmdStr;
		this.cmdDes = cmdDes;
	}

	@Override
	protected String getItem() {
		return cmdStr;
	}

	@Override
	protected String getDescription() {
		return cmdDes;
	}

	public String getDetailedIntro() {
		return detailedIntro;
	}
}
