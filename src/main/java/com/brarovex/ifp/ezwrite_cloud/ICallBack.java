/*
 * Generic single-method callback that receives one value of type T.
 */
package com.brarovex.ifp.ezwrite_cloud;

public interface ICallBack<T>{
	void doCallBack(T object);
}
