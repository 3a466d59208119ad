package com.valdarix.api.utils;

import java.util.List;

/***
 *网络回调接口
 */
public abstract class BaseDataDelegate {

	/**
	 * 网络接口返回正确的处理函数
	 * @param responseData
	 */
	public void onRecieveSuccess(ResponseData responseData){};

	/**
	 * 网络接口返回失败的处理函数
	 * @param errorMessage
	 */
	public abstract void onRecieveFailed(String errorMessage);

	/**
	 * 网络接口返回正确的处理函数
	 * @param resultarray
	 */
	public void onRecieveSuccess(List<ResponseData> resultarray){};
}
