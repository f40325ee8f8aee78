package com.cyrevel.math.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 随机工具: random orders for topics and options.
 */
public class RandomUtil {

	/**
	 * The numbers start..end-1 in random order, e.g. (0, 4) gives a shuffle of 0,1,2,3. Empty when
	 * end is not above start.
	 */
	public static List<Integer> getRandomRangeList(int start, int end) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = start; i < end; i++) {
			list.add(i);
		}
		Collections.shuffle(list);
		return list;
	}
}
