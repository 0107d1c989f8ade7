/*
 * Holds one goods type, as an id and a display name, plus an issel flag that starts as false.
 */
package com.elredex.togetherws.entity;

import java.io.Serializable;

public class GoodsTypeModel implements Serializable{

	
	private int seqid;
	private String mall_goods_typename;
	private boolean issel = false;
	public int getSeqid() {
		return seqid;
	}
	public void setSeqid(int seqid) {
		this.seqid = seqid;
	}
	public String getMall_goods_typename() {
		return mall_goods_typename;
	}
	public void setMall_goods_typename(String mall_goods_typename) {
		this.mall_goods_typename = mall_goods_typename;
	}
	/**
	 * The getter is named issel(), not isIssel(), so tools that look for bean-style names may not
	 * find this property.
	 */
	public boolean issel() {
		return issel;
	}
	public void setIssel(boolean issel) {
		this.issel = issel;
	}
	
	
}
