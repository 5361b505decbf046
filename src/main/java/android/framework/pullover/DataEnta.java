/*
 * Pull result entity for PullEntity data; it only hands the data and its listener to
 * Pullover.Enta.
 */
package android.framework.pullover;

import android.framework.entity.PullEntity;

/**
 * 简单拉取数据实体
 * @param <E> 数据类型
 */
public class DataEnta<E extends PullEntity> extends Pullover.Enta<E> {

	public DataEnta(E e, Pullover.OnPullListener<E> listener) {
		super(e, listener);
	}

}
