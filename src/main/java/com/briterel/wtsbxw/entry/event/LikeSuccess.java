/*
 * Event object that carries a `ups` string and a list position; the position defaults to -1 but
 * the constructor always sets it.
 */
package com.briterel.wtsbxw.entry.event;

/**
 * @Description 点赞成功事件
 */

public class LikeSuccess {
    public String ups;
    public int position=-1;

    public LikeSuccess(String ups,int position) {
        this.ups = ups;
        this.position = position;
    }
}
