/*
 * Declares cursor-style navigation over a list of T: moving forward or back, jumping to either
 * end, and reading the current position.
 */
package com.ixlanex.ptt.ddt.entities;

public interface EChatList<T> {

    /**
     * 获取下一个对象
     * @return
     */
    public T next();

    /**
     * 获取上一个对象
     * @return
     */
    public T previous();

    public T last();

    public T frist();

    /**
     * 获取当前位置
     * @return
     */
    public int index();

    public T startSelect(boolean forceFrist);
}
