package com.brivirio.data;

import com.brivirio.util.UDefine;
import com.jijon.util.UJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One question event and the choices built from its "reply" array.
 */
public class EventData {
	
	/**
	 * Codes matched against the "q_type" value.
	 */
	public final static int EVENT_DEFAULT_CHOICE      = 1; 
	public final static int EVENT_COERCION_CHOICE     = 2; 
	public final static int EVENT_COERCION_COUNT_CHOICE  = 3; 
	public final static int EVENT_RANDOM_SELECT       = 4; 
	public final static int EVENT_SMS_SEND            = 5;
	public final static int EVENT_SMS_RECEIVE         = 6;
	public final static int EVENT_TEL_SEND            = 7;
	public final static int EVENT_TEL_RECEIVE         = 8;
	
	public int nType;
	public int nIndex;
	public int nSelectCount;
	
	/**
	 * setData only appends to this list and never clears it, so calling it twice on one instance
	 * keeps the earlier choices.
	 */
	public ArrayList<ChoiceData> mChoiceDataList = new ArrayList<ChoiceData>();
	
	public EventData() {}
	public EventData(JSONObject params) {
		setData(params);
	}
	
	public void setData(JSONObject params) {
		nType = UJson.getInt(params, "q_type", 0);
		nIndex = UJson.getInt(params, "q_index", 0);
		nSelectCount = UJson.getInt(params, "q_selection", 0);
		setChoiceData(params);
	}

	/**
	 * A new choice starts when a reply's nIndex rises above the last group's nIndex, or at the
	 * final reply. The script, sound and heart point come from reply p. The parsed replies from p+1
	 * up to the current one go to setReplyData, one further at the final reply so that it is
	 * included. Replies that fail to parse are passed over. With no "reply"
	 * array, no choices are added.
	 */
	private void setChoiceData(JSONObject params) {
		
		JSONArray nReplyList   = UJson.getJSONArray(params, "reply");
		ArrayList<PageData> nPage = new ArrayList<PageData>();
		
		if(nReplyList != null) {		
			int i = 0;
			int p = 0;
			int e = 0;
			boolean isStop = false;
			do {
				if(nReplyList.length() > i) {
					PageData pageData = null;
					try {
						pageData = new PageData(nReplyList.getJSONObject(i), true);
					}
					catch(Exception e2) { }
					if(pageData != null) {
						nPage.add(pageData);
					} else if(i < nReplyList.length()-1 || nPage.isEmpty()) {
						i++;
						continue;
					} else {
						pageData = nPage.get(nPage.size()-1);
					}
					int k = nPage.size()-1;
					
					if(pageData.nIndex > e || i == nReplyList.length()-1) {
						// This is copied again before every choice is built.
						UDefine.SAVE_REPLY_CTER = UDefine.SAVE_CTER;
						ChoiceData choiceData = new ChoiceData();
						choiceData.strScript = nPage.get(p).strScript;
						choiceData.strSound  = nPage.get(p).strSound;
						choiceData.nHeartPoint = nPage.get(p).nHeartPoint;
						choiceData.setReplyData(nPage, p+1, i==nReplyList.length()-1?k+1:k);
						e  = pageData.nIndex;
						mChoiceDataList.add(choiceData);
						p = k;
					}
					i++;
				} else 
					isStop = true;
			} while(!isStop);
		}
	}
	
	@Override
	public String toString() {
		StringBuffer message = new StringBuffer();
		message.append(" nType : " + nType);
		message.append("\n nIndex : " + nIndex);
		message.append("\n nSelectCount : " + nSelectCount);
		message.append("\n mChoiceDataList.size() : " + mChoiceDataList.size());
		for(int i=0; i<mChoiceDataList.size(); i++) {
			message.append("\n mChoiceDataList[" + i + "] : " + mChoiceDataList.get(i).toString());
		}		
		return message.toString();
	}
}
