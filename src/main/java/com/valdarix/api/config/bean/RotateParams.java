/*
 * Holds two int values, an order used as a sorting key and a ratio, each with a getter and setter.
 */
package com.valdarix.api.config.bean;

public class RotateParams {
	/**
	 * 进行排序的依据
	 */
	private int order;
	private int ratio;

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return this.order;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getRatio() {
		return this.ratio;
	}
}
