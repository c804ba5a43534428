/*
 * Bundles the home page data: a list of InstallationBean and a list of AdsBean. It is Serializable
 * so the pair can be passed along together.
 */
package com.ixtalor.sdgjpd.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***************************************
 * 
 * 主页索取数据
 *
 ***************************************/

public class MainObjBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Both lists start empty, so the getters return non-null until a setter is given null.
	 */
	private List<InstallationBean> installationList=new ArrayList<InstallationBean>();
	private List<AdsBean> adsLists=new ArrayList<AdsBean>();
	
	public List<InstallationBean> getInstallationList() {
		return installationList;
	}
	/**
	 * Replaces the list reference and does not copy it.
	 */
	public void setInstallationList(List<InstallationBean> installationList) {
		this.installationList = installationList;
	}
	public List<AdsBean> getAdsLists() {
		return adsLists;
	}
	public void setAdsLists(List<AdsBean> adsLists) {
		this.adsLists = adsLists;
	}
	
	
	
}
