/*
 * Holds five String fields for a product in an order payment, named by productname, egouprice,
 * marketprice, buynum and productimageurl. Values are kept exactly as set; nothing here checks or
 * converts them.
 */
package com.android.kuquo.entity;

/**
 * 订单支付的商品信息
 *
 */
public class ProductInfo {
	private String productname;
	private String egouprice;
	private String marketprice;
	private String buynum;
	private String productimageurl;
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getEgouprice() {
		return egouprice;
	}
	public void setEgouprice(String egouprice) {
		this.egouprice = egouprice;
	}
	public String getMarketprice() {
		return marketprice;
	}
	public void setMarketprice(String marketprice) {
		this.marketprice = marketprice;
	}
	public String getBuynum() {
		return buynum;
	}
	public void setBuynum(String buynum) {
		this.buynum = buynum;
	}
	public String getProductimageurl() {
		return productimageurl;
	}
	public void setProductimageurl(String productimageurl) {
		this.productimageurl = productimageurl;
	}
	/**
	 * Lists all five fields by name for logging; a null field prints as null rather than throwing.
	 */
	@Override
	public String toString() {
		return "ProductInfo [productname=" + productname + ", egouprice="
				+ egouprice + ", marketprice=" + marketprice + ", buynum="
				+ buynum + ", productimageurl=" + productimageurl + "]";
	}
	
	
}
