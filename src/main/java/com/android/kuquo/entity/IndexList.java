/*
 * Groups one block of home-page data: goods in zuixinshangjiaGood and advertisement entries.
 * FastJsonTools.parseIndexList fills instances through the setters, so the JSON keys must be
 * zuixinshangjiaGood and advList to land here.
 */
package com.android.kuquo.entity;

import java.util.List;

/*
 *每一个是首页的数据  
 */
public class IndexList {
	private List<IndexGood> zuixinshangjiaGood;
	private List<IndexAdv> advList;

	public List<IndexGood> getZuixinshangjiaGood() {
		return zuixinshangjiaGood;
	}

	public void setZuixinshangjiaGood(List<IndexGood> zuixinshangjiaGood) {
		this.zuixinshangjiaGood = zuixinshangjiaGood;
	}

	public List<IndexAdv> getAdvList() {
		return advList;
	}

	public void setAdvList(List<IndexAdv> advList) {
		this.advList = advList;
	}

	@Override
	public String toString() {
		return "IndexList [zuixinshangjiaGood=" + zuixinshangjiaGood
				+ ", advList=" + advList + "]";
	}

	
}
