/*
 * Pairs a total count with a generic data payload for paged results.
 */
package unnamed;

/**
 * 分页实体对象
 */
public class PageResult<T> {
	public int total;

	public T data;

}
