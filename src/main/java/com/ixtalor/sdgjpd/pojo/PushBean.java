package com.ixtalor.sdgjpd.pojo;

import java.io.Serializable;

public class PushBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String pushinforID;
	private String pushinforContent;
	private String jumpContent;
	private String pushTime;
	public String getPushinforID() {
		return pushinforID;
	}
	public void setPushinforID(String pushinforID) {
		this.pushinforID = pushinforID;
	}
	public String getPushinforContent() {
		return pushinforContent;
	}

	//对推送消息解析,取出alert内容和url跳转地址
	public void setPushinforContent(String pushinforContent) {
		String temp="";
		// Only commas outside quotes split, so a value keeps its own commas.
		String str[]=pushinforContent.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
	
		
		for(String s:str){
			String str1[]=s.split(":", 2);
			
			if(str1[0].equals("\"alert\"")){
				// For str1[1] = "\"hi\"" (4 chars), temp becomes hi" (3 chars), then substring(0,
				// 2) gives hi. Every backslash is then removed.
				temp=str1[1].substring(1, str1[1].length());
				temp=temp.substring(0,str1[1].length()-2);
				temp =temp.replaceAll("\\\\", "");
	
			}
			
			if(str1[0].equals("\"url\"")){	
				// Only the key's colon splits, so the URL keeps its own; its quote and the closing "}} are cut.
				jumpContent=str1[1].substring(1, str1[1].length()-3);
				jumpContent =jumpContent.replaceAll("\\\\", "");
		
			}
			

		}
		// If no alert key was found, the raw content is kept.
		if(temp.length()>0)	this.pushinforContent = temp;
		else this.pushinforContent=pushinforContent;
	}
	public String getPushTime() {
		return pushTime;
	}
	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}
	public String getJumpContent() {
		return jumpContent;
	}
	
	
	
	
}
