/*
 * A fixed-capacity ring buffer of distinct items. push appends at the tail and, when every slot is
 * full, first evicts the oldest item from the head. A HashSet mirrors the buffer's contents, so
 * duplicates and nulls are dropped and membership checks avoid scanning the array. The array and
 * the set must change together, which push and poll both do under the object's lock.
 */
package com.evtetec.smarthome.appvoip.call;

import java.lang.reflect.Array;
import java.util.HashSet;

public class CallAutoHangupCache<T> {
	
	/**
	 * 最大容量
	 */
	private int maxSize;
	/**
	 * Backing array is created by reflection from the element class, because a generic array
	 * cannot be allocated directly.
	 */
	private T[] queue;
	/**
	 * 头节点下标
	 */
	private int head;
	/**
	 * 尾节点下标
	 */
	private int tail;
	/**
	 * 有效数据量
	 */
	private int nItems;
	
	/**
	 * 记录已经存在队列的callId
	 */
	private HashSet<T> query = new HashSet<T>();
	
	public CallAutoHangupCache(Class<T> type, int maxSize) {
		this.maxSize = maxSize;
		this.queue = (T[]) Array.newInstance(type, maxSize);
		this.head = 0;
		// -1 means nothing has been pushed yet, and peekTail returns null in that state.
		this.tail = -1;
		this.nItems = 0;
	}

	public synchronized void push(T item){
		if (item == null || query.contains(item)) {
			return;
		}
		query.add(item);
		// 队列满
		if(this.nItems == this.maxSize){
			// 弹出队头
			poll();
			
		}
		// 队尾下标已到数组末尾，绕回从头开始入队
		if(this.tail == this.maxSize-1){
			// With maxSize 3 holding a, b and c, pushing d first polls a (head becomes 1), then
			// wraps tail from 2 to -1 and stores d at index 0.
			this.tail = -1;
		}
		// 队尾下标后移一位并插入
		this.queue[++this.tail] = item;
		this.nItems++;
	}

	private T poll(){
		// Reached from push only when the buffer is full, so the head slot is occupied; a null
		// slot would leave head and nItems unchanged.
		T temp = this.queue[this.head];
		if (temp != null) {
			this.queue[this.head] = null;
			query.remove(temp);
			// 队头下标已到数组末尾，绕回到数组开头
			if(this.head == this.maxSize-1){
				this.head = 0;
			}else{
				// 队头下标后移一位
				this.head++;
			}
			this.nItems--;
		} else {
			temp = null;
		}
		return temp;
	}
	/**
	 * 判断是否包含某个元素
	 * @param t
	 * @return
	 */
	public synchronized boolean isContain(T t){
		return query.contains(t);
	}
	/**
	 * 返回第一个要弹出的元素
	 * @return
	 */
	public T peekHead(){
		return this.queue[this.head];
	}
	/**
	 * 返回最后一个被添加的元素
	 * @return
	 */
	public T peekTail(){
		return this.tail < 0 ? null : this.queue[this.tail];
	}
	/**
	 * 判断队列是否为空
	 * @return
	 */
	public synchronized boolean isEmpty(){
		return (nItems == 0);
	}
	/**
	 * 判断队列是否已满
	 * @return
	 */
	public synchronized boolean isFull(){
		return (nItems == maxSize);
	}
	/**
	 * 返回有效数据量
	 * @return
	 */
	public int size(){
		return nItems;
	}
}
