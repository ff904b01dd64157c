/*
 * Abstract legend: a subclass supplies size and getEntry, and get checks the index against size
 * before delegating. Iteration walks indexes from zero upward through get and rereads size at each
 * step. Each entry gives a label and a bitmap drawn at a requested width and height.
 */
package com.zenvozo.carrymap.sdk.map.layer;

import android.graphics.Bitmap;

import java.util.Iterator;

/**
 *	图层图例<br>
 */
public abstract class Legend<Type extends Legend.Entry> implements Iterable<Type> {
	
	/**
	 * 	图层图例条目<br>
	 */
	public static abstract class Entry {
		/**
		 * 	图例条目标签<br>
		 * @return 标签字符串
		 */
		public abstract String getLabel();
		/**
		 * 	图例条目位图<br>
		 * @param width 位图宽度
		 * @param height 位图高度
		 * @return 符号的位图
		 */
		public abstract Bitmap getBitmap(int width, int height);
	}

	protected class EntryIterator implements Iterator<Type> {
		private int index;

		@Override
		public boolean hasNext() {
			return index < size();
		}

		@Override
		public Type next() {
			// This goes through get, so calling next past the end throws
			// IndexOutOfBoundsException.
			return Legend.this.get(index++);
		}

		@Override
		public void remove() {
			// Legends are read-only through their iterator.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * 	图层图例对象中图例条目的总数<br>
	 */
	public abstract int size();

	/**
	 * 	图层图例对象中是否包含图例条目<br>
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	protected abstract Type getEntry(int index);

	/**
	 * 	获取图例中指定位置的图例条目<br>
	 */
	public Type get(int index) {
		// An index equal to or greater than size() throws before the subclass is asked.
		if (index >= size()) {
			throw new IndexOutOfBoundsException();
		}
		return getEntry(index);
	}

	@Override
	public Iterator<Type> iterator() {
		return new EntryIterator();
	}
}
