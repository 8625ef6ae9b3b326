/*
 * List entry for one clock schedule. Its display and spoken text join the remark, the time left or
 * passed relative to now, the repeat label and the lunar or solar start time.
 */
package com.elvator.lockscreen.feature;

import com.elvator.common.ListItem;

public class ScheduleItem extends ListItem {

    /**
     * The declaration order is significant, because integer types are mapped by position through
     * values().
     */
    public static enum RepeatType {
        /** 每年 */
        YEAR("每年"),
        /** 每月 */
        MONTH("每月"),
        /** 指定日期 */
        ONE("指定日期");

        private final String label;
        RepeatType(String label) { this.label = label; }
    }

    private boolean lunar;
    private final int scheduleId;
    private String startTime;
    private RepeatType repeatType;
    private String remark;
    private boolean done;
    private long scheduleTime;

    /**
     * The lunar and state ints count as true only when exactly 1; a type outside 0 to 2 throws.
     */
    public ScheduleItem(int schdId, int type, int lunar, String startTime, String remark, int state, long scheduleTime) {
        scheduleId = schdId;
        repeatType = RepeatType.values()[type];
        this.lunar = lunar == 1;
        this.startTime = startTime;
        this.remark = remark;
        done = state == 1;
        this.scheduleTime = scheduleTime;
    }

    public int getScheduleId() { return scheduleId; }

    public boolean isDone() { return done; }

    @Override
    protected String getItem() { return getSpeakString(); }

    /**
     * A finished one-time schedule, or any finished schedule still in the future, reads "已完成".
     * Otherwise the absolute gap is shown in whole units. 26.5 hours ahead gives hours 26, d 1, h
     * 2, so "还有1天2小时"; an exact day count omits the hours; under a day shows hours, and under an
     * hour shows minutes, so 90 s past reads "已过1分钟".
     */
    private String describeRemaining() {
        if (repeatType == RepeatType.ONE && isDone()) { return "已完成"; }
        long diff = scheduleTime - System.currentTimeMillis();
        if (isDone() && diff > 0) { return "已完成"; }
        boolean expired = diff <= 0;
        diff = Math.abs(diff);
        long hours = diff / (1000 * 3600);
        int d = (int) (hours / 24);
        if (d > 0) {
            int h = (int) ((diff % (60 * 60 * 24 * 1000)) / (1000 * 3600));
            if (h > 0) {
                return ((expired? "已过" : "还有") + d + "天" + h + "小时");
            } else {
                return ((expired ? "已过" : "还有") + d + "天");
            }
        } else {
            int h = (int) hours;
            if (h > 0) {
                return ((expired ? "已过" : "还有") + h + "小时");
            } else {
                int m = (int) (diff / (60000));
                return ((expired ? "已过" : "还有") + m + "分钟");
            }
        }
    }

    /**
     * A yearly lunar item gives "remark，还有1天2小时，每年农历" plus the start time; one-time items omit the
     * repeat label, and getItem shows the same text.
     */
    @Override
    public String getSpeakString() {
        StringBuilder buf = new StringBuilder();
        buf.append(remark);
        buf.append("，");
        buf.append(describeRemaining());
        buf.append("，");
        if (repeatType != RepeatType.ONE) {
            buf.append(repeatType.label);
        }
        buf.append(lunar ? "农历" : "公历").append(startTime);
        return buf.toString();
    }
}
