/*
 * Checked exception for SDK errors, thrown by ResponseUtil.saveResponseData when a response is not
 * a success.
 */
package com.valdarix.api.utils;

/**
 * 异常输出
 */
public class SDKException extends Exception
{
	private static final long serialVersionUID = 7818375828146090155L;

	public SDKException()
	{
		super();
	}

	public SDKException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public SDKException(String detailMessage)
	{
		super(detailMessage);
	}

	public SDKException(Throwable throwable)
	{
		// A null cause gives a null message; otherwise the cause's toString becomes the message.
		super((throwable == null ? null : throwable.toString()), throwable);
	}

}
